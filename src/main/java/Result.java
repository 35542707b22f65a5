/*
 * A titled form for output text. Only when done is true does it get an Ok command, and that
 * command calls Main.menu.createJalroVo.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Result extends Form
    implements CommandListener
{

    public Result(String title, boolean done)
    {
        super(title);
        // The command is created even when it is not added, so command_ok is never null when
        // commandAction compares it.
        command_ok = new Command("\u041ek", Command.SCREEN, 1);
        if(done)
        {
            addCommand(command_ok);
            setCommandListener(this);
        }
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c == command_ok)
            Main.menu.createJalroVo();
    }

    Command command_ok;
}
