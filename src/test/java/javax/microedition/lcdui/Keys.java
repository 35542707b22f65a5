package javax.microedition.lcdui;

/**
 * Presses a screen's commands as the phone's keys would, through the package-private lcdui members.
 */
public class Keys
{
    /** Presses the command labelled label on d. */
    public static void press(Displayable d, String label)
    {
        // Labels must match exactly; the first match is pressed, and no match fails the test.
        for (Object o : d.getCommands())
        {
            Command c = (Command) o;
            if (c.getLabel().equals(label))
            {
                // The listener runs on the calling thread, not the emulator's event thread.
                d.getCommandListener().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Selects the item of an implicit or exclusive list at index, as the select key does. */
    public static void select(List list, int index)
    {
        list.setSelectedIndex(index, true);
        // An implicit list sends SELECT_COMMAND when the select key is pressed.
        list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
    }
}
