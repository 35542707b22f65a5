import JalroVo.JalroVo_2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Menu extends List
    implements CommandListener, Runnable
{

    public Menu(String title, int type, String items[], Image icons[])
    {
        super(title, type, items, icons);
        command_exit = new Command("Exit", Command.SCREEN, 1);
        addCommand(command_exit);
        setCommandListener(this);
        form = new Form("Info");
        form.append("Expect, the is infomation processing.");
    }

    public void run()
    {
        // Wait until the file viewer hands control back to the info form
        do
        {
            if(Main.display.getCurrent() == form)
            {
                // An empty path, or one ending in '/', means no file came back, so the menu is
                // shown. The single & and | evaluate both sides but give the same result as && and
                // || here.
                if(JalroVo_2.path.length() != 0 & !JalroVo_2.path.endsWith("/"))
                {
                    // The UnZip constructor puts up its own confirmation form. An archive path
                    // matches neither .class nor .java below, so this thread ends right after.
                    if(JalroVo_2.path.endsWith(".jar") | JalroVo_2.path.endsWith(".JAR") | JalroVo_2.path.endsWith(".zip") | JalroVo_2.path.endsWith(".ZIP"))
                        new UnZip(JalroVo_2.path);
                    String output = null;
                    Result result = null;
                    if(JalroVo_2.path.endsWith(".class") | JalroVo_2.path.endsWith(".CLASS"))
                    {
                        Result waiting = new Result(JalroVo_2.path.substring(JalroVo_2.path.lastIndexOf('/') + 1, JalroVo_2.path.length()), false);
                        if(Main.decompile)
                            waiting.append("Expect the process of decompliation.");
                        else
                            waiting.append("Expect the process of disassembly.");
                        Main.display.setCurrent(waiting);
                        output = decompiler.start(JalroVo_2.path, Main.decompile, false);
                        System.gc();
                        result = new Result(JalroVo_2.path.substring(JalroVo_2.path.lastIndexOf('/') + 1, JalroVo_2.path.length()), true);
                        if(output != null)
                        {
                            if(!decompiler.process)
                                result.append("Error!");
                            result.append(output);
                        } else
                        if(Main.decompile)
                            result.append("Error! Decomplie is impossible.");
                        else
                            result.append("Error! Disassemble is impossible.");
                        Main.display.setCurrent(result);
                    }
                    // For .java paths the third argument is true, and no waiting screen is shown
                    // before the call.
                    if(JalroVo_2.path.endsWith(".java") | JalroVo_2.path.endsWith(".JAVA"))
                    {
                        result = new Result(JalroVo_2.path.substring(JalroVo_2.path.lastIndexOf('/') + 1, JalroVo_2.path.length()), true);
                        output = decompiler.start(JalroVo_2.path, Main.decompile, true);
                        System.gc();
                        if(output != null)
                            result.append(output);
                        else
                            result.append("Error!");
                        Main.display.setCurrent(result);
                    }
                } else
                {
                    Main.display.setCurrent(Main.menu);
                }
                // Each thread serves one return to the waiting form and then ends. createJalroVo
                // starts a fresh one every time.
                return;
            }
            // Gives the other threads their turn, so that the screen they set is read anew.
            Thread.yield();
        } while(true);
    }

    public void createJalroVo()
    {
        // The meaning of these flags is defined by JalroVo_2.
        boolean options[] = {
            true, true, true, false, false, false, false, false
        };
        // JalroVo_2 receives the waiting form, and the thread started next polls for exactly that
        // form becoming current.
        new JalroVo_2(Main.display, form, Main.name, options).start();
        new Thread(this).start();
    }

    public void commandAction(Command c, Displayable d)
    {
        if(c == command_exit)
            Main.main.destroyApp(true);
        // SELECT_COMMAND is what an IMPLICIT list fires when an item is chosen. Indexes 0 to 3
        // follow the order of the items array built in Main.
        if(c == SELECT_COMMAND)
        {
            if(getSelectedIndex() == 0)
                createJalroVo();
            if(getSelectedIndex() == 1)
                Main.display.setCurrent(Main.seting);
            if(getSelectedIndex() == 2)
                Main.display.setCurrent(Main.info);
            if(getSelectedIndex() == 3)
                Main.main.destroyApp(true);
        }
    }

    Command command_exit;
    Form form;
}
