/*
 * MIDlet entry point. The constructor reads the saved mode through rs, builds the main menu, the
 * settings list and the info form, and stores them with the Display in static fields. The other
 * screens switch between each other through those fields. startApp shows the menu, and destroyApp
 * drops the screens and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{

    public Main()
    {

        main = this;
        // The returned boolean becomes the starting mode, and below it picks item 0 or item 1 of
        // the settings list.
        decompile = rs.load_seting();
        String items[] = {
            "Choose file", "Settings", "Info", "Exit"
        };
        Image icons[] = {
            null, null, null, null
        };

        try
        {
            icons[0] = Image.createImage("/res/open_file.png");
            icons[1] = Image.createImage("/res/seting.png");
            icons[2] = Image.createImage("/res/info.png");
            icons[3] = Image.createImage("/res/exit.png");
        }
        catch(Exception exception)
        {
            // If any of the four icons fails to load, destroyApp is called, and the constructor
            // then goes on building the screens.
            destroyApp(true);
        }
        menu = new Menu(name, List.IMPLICIT, items, icons);
        String modes[] = {
            "Decomplie", "Disassemble"
        };
        // An EXCLUSIVE list keeps exactly one mode selected, and the same title string as the menu
        // item is reused.
        seting = new Seting(items[1], List.EXCLUSIVE, modes, null);
        if(decompile)
            seting.setSelectedIndex(0, true);
        else
            seting.setSelectedIndex(1, true);
        info = new Info(items[2]);
        // display is assigned last, and startApp and every screen switch read it afterwards.
        display = Display.getDisplay(this);
    }

    public void startApp()
    {
        display.setCurrent(menu);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        info = null;
        seting = null;
        menu = null;
        notifyDestroyed();
    }

    public static Main main;
    public static Display display;
    public static String name = "MJDecompiler v3.0";
    public static Menu menu;
    public static Seting seting;
    public static Info info;
    public static boolean decompile;

}
