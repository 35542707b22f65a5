import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Choice of mode; Ok stores it in Main.decompile and the record store, then returns to the main
 * menu.
 */
public class Seting extends List implements CommandListener
{

    public Seting(String title, int type, String items[], Image icons[])
    {
        super(title, type, items, icons);
        command_ok = new Command("Ok", Command.SCREEN, 1);
        addCommand(command_ok);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        // Only Ok is handled; any other command leaves the list shown.
        if (c == command_ok)
        {
            // Index 0 is the first mode, which Main reads as true.
            Main.decompile = getSelectedIndex() == 0;
            rs.save_seting(Main.decompile);
            Main.display.setCurrent(Main.menu);
        }
    }

    Command command_ok;
}
