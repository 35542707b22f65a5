/*
 * Extracts a zip or jar archive into a directory named after it, using the file connection API.
 * The constructor shows a confirmation form, and Ok starts run on a new thread. run reads the
 * central directory with loadzipdir, makes folders and files with createfile, and writes each
 * entry with unpack while a gauge cycles. The event thread and the worker share the stop and error
 * flags and the form. On success or cancel, control goes back to createJalroVo; on error, the form
 * shows Error! and waits for Ok.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import jazzlib.DataFormatException;
import jazzlib.Inflater;

public class UnZip
    implements Runnable, CommandListener
{

    public UnZip(String file)
    {
        path = file;
        form = new Form("Unpack");
        command_ok = new Command("Ok", Command.OK, 1);
        command_cancel = new Command("Cancel", Command.STOP, 1);
        form.append(new StringBuffer().append("Archive: ").append(file).toString());
        form.append("Unpack?");
        form.addCommand(command_ok);
        form.addCommand(command_cancel);
        form.setCommandListener(this);
        Main.display.setCurrent(form);
    }

    public void run()
    {
        // The buffers exist only for one run and are set to null again at its end. sign holds a
        // 30-byte local header.
        zipbuf = new byte[32768];
        sign = new byte[30];
        stop = false;
        error = false;
        unzip(path);
        // After a cancel, commandAction has already called createJalroVo, so only the error case
        // needs the form again.
        if(!stop & !error)
            Main.menu.createJalroVo();
        else
        if(error)
        {
            // Item 1 is the gauge placed by commandAction. Ok is added back, and with error set it
            // leads commandAction to clear and return.
            form.delete(1);
            form.append("Error!");
            form.removeCommand(command_cancel);
            form.addCommand(command_ok);
            Main.display.setCurrent(form);
        }
        outbuf = null;
        zipidx = null;
        zipdir = null;
        zipbuf = null;
        sign = null;
        path = null;
        System.gc();
        // After an error, the form and commands are still on screen, so clear waits until the user
        // presses Ok.
        if(!error)
            clear();
    }

    void clear()
    {
        command_ok = null;
        command_cancel = null;
        gauge = null;
        form = null;
        System.gc();
    }

    public void commandAction(Command c, Displayable d)
    {
        // The same Ok command starts extraction first, and once error is set it dismisses the
        // error screen.
        if(c == command_ok)
            if(!error)
            {
                percent = 0;
                // A non-interactive gauge with maximum 8, and unpack cycles percent through 1 to 8
                // and back to 0.
                gauge = new Gauge("demoauthor.example...", false, 8, 0);
                form.set(1, gauge);
                form.removeCommand(command_ok);
                Main.display.setCurrent(form);
                // Extraction runs on its own thread, so the Cancel command keeps being delivered
                // while it works.
                new Thread(this).start();
            } else
            {
                clear();
                Main.menu.createJalroVo();
            }
        if(c == command_cancel)
        {
            // stop is checked by unzip's entry loop and by unpack after every chunk. JalroVo_2 is
            // started at once, without waiting for the worker.
            stop = true;
            Main.menu.createJalroVo();
        }
    }

    void unzip(String file)
    {
        StreamConnection connection;
        // The true argument selects raw deflate data without a zlib header, which is the form zip
        // entries hold.
        Inflater inflater = new Inflater(true);
        if((connection = loadzipdir(file)) == null)
        {
            error = true;
            return;
        }
        // Target directory: archive path without its 4-character extension
        String dir = new StringBuffer().append("file:///").append(file.substring(0, file.length() - 4)).append("/").toString();
        try
        {
            fc = (FileConnection)Connector.open(dir);
            if(!fc.exists())
                fc.mkdir();
            fc.close();
        }
        catch(IOException e)
        {
            error = true;
            return;
        }
        outbuf = new byte[32768];
        inflater.alloc(32768);
        try
        {
            int index = 1;
            int entry;
            // Entries run from 1 to zipidx[0]. The loop ends at the first entry whose uncompressed
            // size plus 10000 exceeds 0xffffff, and it also ends when the user cancels.
            for(; index <= zipidx[0] && !stop && 0xffffff >= getlong(zipdir, (entry = zipidx[index]) + 24) + 10000; index++)
            {
                // The central header keeps the name length at offset 28 and the name itself from
                // offset 46.
                String name = tostring(zipdir, entry + 46, getshort(zipdir, entry + 28));
                // Folder entries are skipped because createfile makes parents itself. Names that
                // isrelative rejects are skipped too.
                if(!name.endsWith("/") && isrelative(name))
                {
                    fc = createfile(dir, name);
                    // A null from createfile means an IOException, and that entry is passed over.
                    if(fc != null)
                    {
                        OutputStream out = fc.openOutputStream();
                        unpack(connection, zipdir, entry, outbuf, 0, out, inflater);
                        out.close();
                        fc.close();
                    }
                }
            }

            connection.close();
        }
        catch(IOException e)
        {
            error = true;
        }
        inflater.free();
    }

    /**
     * Writes one entry to out and returns the number of bytes written, or 0 for an empty entry, a
     * cancel or an error. Central header offsets 42, 20 and 24 give the local header offset, the
     * compressed size and the uncompressed size.
     */
    int unpack(StreamConnection connection, byte dir[], int entry, byte buffer[], int offset, OutputStream out, Inflater inflater)
    {
        int total = 0;
        int remaining = 0;
        try
        {
            int headerOffset = getlong(dir, entry + 42);
            remaining = getlong(dir, entry + 20);
            int size = getlong(dir, entry + 24);
            // A zero-length entry stays as the empty file createfile made.
            if(size == 0)
                return 0;
            inflater.reset();
            // The local header is read separately because its name and extra lengths, at 26 and
            // 28, decide where the data begins.
            InputStream header = connection.openInputStream();
            header.skip(headerOffset);
            header.read(sign, 0, 30);
            header.close();
            // A new stream starts at byte 0, so the skip counts from the start of the archive.
            // With offset 100, a name of 8 and an extra field of 0, data begins at byte 138.
            InputStream data = connection.openInputStream();
            // Skip the local header, the file name and the extra field
            data.skip(headerOffset + 30 + getshort(sign, 26) + getshort(sign, 28));
            // Equal compressed and uncompressed sizes are treated as stored data and copied
            // without inflating.
            if(remaining == size)
                do
                {
                    // Reads no more than the entry has left, so the next entry's bytes stay out.
                    int read = data.read(buffer, offset, size - total < buffer.length - offset ? size - total : buffer.length - offset);
                    out.write(buffer, offset, read);
                    total += read;
                    if(++percent > 8)
                        percent = 0;
                    gauge.setValue(percent);
                    if(stop)
                        return 0;
                    // A read of 0 or less ends the copy, even before size is reached.
                    if(read <= 0 || total >= size)
                    {
                        data.close();
                        return total;
                    }
                } while(true);
            try
            {
                int inflated;
                do
                {
                    // Reads at most a buffer of compressed bytes, and feeds only the bytes read.
                    int read = data.read(zipbuf, 0, remaining < zipbuf.length ? remaining : zipbuf.length);
                    inflater.setInput(zipbuf, 0, read > 0 ? read : 0);
                    remaining -= read;
                    do
                    {
                        // Inflating repeats while each call fills the whole buffer. A shorter
                        // result means the current input is used up.
                        inflated = inflater.inflate(buffer, offset, buffer.length - offset);
                        out.write(buffer, offset, inflated);
                        total += inflated;
                        if(++percent > 8)
                            percent = 0;
                        gauge.setValue(percent);
                        if(stop)
                            return 0;
                    } while(inflated == buffer.length - offset);
                } while(total < size && inflated != 0);
                data.close();
                return total;
            }
            catch(DataFormatException e)
            {
                error = true;
            }
            return 0;
        }
        catch(IOException e)
        {
            error = true;
        }
        return 0;
    }

    /**
     * Opens the archive and reads the 22 bytes at its very end as the end record. It then loads
     * the whole central directory into zipdir and records each header offset in zipidx. It returns
     * the still open connection, or null when the file is shorter than 22 bytes, a signature
     * differs or anything throws.
     */
    StreamConnection loadzipdir(String file)
    {
        try
        {
            StreamConnection connection = (StreamConnection)Connector.open(new StringBuffer().append("file:///").append(file).toString());
            InputStream inputstream = connection.openInputStream();
            byte end[] = new byte[22];
            // When available reports 0, the length is measured by skipping up to 0xfffffff bytes,
            // and the stream is reopened at byte 0.
            int length = inputstream.available();
            if(length == 0)
            {
                length = (int)inputstream.skip(0xfffffffL);
                if(length > 0)
                {
                    inputstream.close();
                    inputstream = connection.openInputStream();
                } else
                {
                    length = 0;
                }
            }
            if((length -= 22) < 0)
                return null;
            inputstream.skip(length);
            inputstream.read(end, 0, 22);
            // End of central directory signature
            if(getlong(end, 0) != 0x06054b50)
                return null;
            // End record offsets 16, 12 and 8 hold the directory start, its size in bytes and the
            // entry count.
            int offset = getlong(end, 16);
            inputstream.close();
            inputstream = connection.openInputStream();
            inputstream.skip(offset);
            zipdir = new byte[getlong(end, 12)];
            // Slot 0 keeps the entry count, so headers use indexes 1 onward.
            zipidx = new int[getshort(end, 8) + 1];
            inputstream.read(zipdir, 0, zipdir.length);
            int count = 1;
            offset = 0;
            for(int n = 1; n < zipidx.length; n++)
            {
                // Central directory file header signature
                if(getlong(zipdir, offset) != 0x02014b50)
                    return null;
                zipidx[count++] = offset;
                // Each header is 46 fixed bytes followed by the name, extra field and comment.
                offset += 46 + getshort(zipdir, offset + 28) + getshort(zipdir, offset + 30) + getshort(zipdir, offset + 32);
            }

            // Every header has passed its signature check by this point, so this equals the entry
            // count from the end record.
            zipidx[0] = count - 1;
            inputstream.close();
            return connection;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Creates each parent folder of name in turn, then the file, and returns the open connection,
     * which is also left in fc. For a/b/c.txt, the loop opens dir+"a/" then dir+"a/b/", and it
     * stops when indexOf gives -1 and i becomes 0.
     */
    FileConnection createfile(String dir, String name)
    {
        int i = 0;
        try
        {
            while((i = name.indexOf('/', i) + 1) > 0) 
            {
                fc = (FileConnection)Connector.open(new StringBuffer().append(dir).append(name.substring(0, i)).toString());
                if(!fc.exists())
                    fc.mkdir();
                fc.close();
            }
            fc = (FileConnection)Connector.open(new StringBuffer().append(dir).append(name).toString());
            if(!fc.exists())
                fc.create();
        }
        catch(IOException e)
        {
            return null;
        }
        return fc;
    }

    /**
     * Rejects empty names, names starting with '/' or '\\', and names containing ':'. It also
     * splits on both slash kinds and rejects any segment equal to "..". Taking n up to the length
     * checks the last segment, so "x/.." fails while "x..y" passes.
     */
    private static boolean isrelative(String name)
    {
        if(name.length() == 0 || name.charAt(0) == '/' || name.charAt(0) == '\\' || name.indexOf(':') >= 0)
            return false;
        int start = 0;
        for(int n = 0; n <= name.length(); n++)
            if(n == name.length() || name.charAt(n) == '/' || name.charAt(n) == '\\')
            {
                if(name.substring(start, n).equals(".."))
                    return false;
                start = n + 1;
            }
        return true;
    }

    /**
     * Little-endian 32-bit read: the bytes 50 4B 05 06 give 0x06054b50. A top byte of 0x80 or more
     * yields a negative int.
     */
    public int getlong(byte bytes[], int i)
    {
        return (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8 | (bytes[i + 2] & 0xff) << 16 | (bytes[i + 3] & 0xff) << 24;
    }

    /**
     * Little-endian unsigned 16-bit read, giving 0 to 65535.
     */
    int getshort(byte bytes[], int i)
    {
        return (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8;
    }

    // Converts CP866 encoded names to Unicode
    static String tostring(byte bytes[], int offset, int length)
    {
        // Bytes below 0x80 keep their value. Higher bytes are moved into the 0x400 block: 128
        // gives 128-112+1024 = 1040, 224 gives 224-160+1024 = 1088, and unlisted ranges such as
        // 176 to 223 give 32.
        char chars[] = new char[length];
        for(int n = 0; n < length; n++)
            if(((chars[n] = (char)(bytes[offset + n] & 0xff)) & 0x80) != 0)
            {
                int code = chars[n];
                if(code < 176)
                    code -= 112;
                else
                if(code >= 224 && code < 240)
                    code -= 160;
                else
                if(code == 240)
                    code = 1;
                else
                if(code == 241)
                    code = 81;
                else
                    code = -992;
                chars[n] = (char)(code + 1024);
            }

        return new String(chars);
    }

    /**
     * createfile leaves the target file's connection here, and unzip writes through it and closes
     * it.
     */
    FileConnection fc;
    byte outbuf[];
    /**
     * Slot 0 holds the entry count, and slots 1 onward hold offsets into zipdir.
     */
    int zipidx[];
    byte zipdir[];
    byte zipbuf[];
    byte sign[];
    String path;
    Form form;
    Command command_ok;
    Command command_cancel;
    Gauge gauge;
    int percent;
    /**
     * Set on the event thread and read by the worker between chunks.
     */
    boolean stop;
    /**
     * Set by unzip or unpack on any failure, and read by run and by the Ok handling.
     */
    boolean error;
}
