import javax.microedition.rms.RecordStore;

/**
 * Keeps the chosen mode in a record store; record 1 holds one byte, 1 for the first mode.
 */
public class rs
{

    public static boolean load_seting()
    {
        try
        {
            // Passing true creates the store on first use, so a phone with nothing saved reads no
            // record rather than throwing.
            RecordStore store = RecordStore.openRecordStore("seting", true);
            byte data[] = null;
            if(store.getNumRecords() > 0)
                data = store.getRecord(1);
            store.closeRecordStore();
            // Nothing saved yet selects the first mode.
            if(data == null || data.length == 0)
                return true;
            // Any byte other than 1 selects the second mode.
            return data[0] == 1;
        }
        catch(Exception exception)
        {
            // A store that cannot be read falls back to the first mode, as when nothing is saved.
            return true;
        }
    }

    public static void save_seting(boolean decompile)
    {
        byte data[] = {
            (byte)(decompile ? 1 : 0)
        };
        try
        {
            RecordStore store = RecordStore.openRecordStore("seting", true);
            // Only one record is ever added, so it gets id 1, which load_seting reads.
            if(store.getNumRecords() > 0)
                store.setRecord(1, data, 0, 1);
            else
                store.addRecord(data, 0, 1);
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
        }
    }
}
