/*
 * A form with a single text item and an Ok command, and Ok sets the display back to the list kept
 * in Main.menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Info extends Form implements CommandListener
{

    public Info(String title)
    {
        super(title);
        command_ok = new Command("Ok", Command.SCREEN, 1);
        append("MochaJavaDecompiler_By_demoauthor.example");
        addCommand(command_ok);
        // The form is its own listener, so pressing Ok reaches commandAction below.
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == command_ok)
            Main.display.setCurrent(Main.menu);
    }

    Command command_ok;
}
