import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Turns a file into the text that Result shows.
 */
public class decompiler
{

    /**
     * Reads the file at path; with text true its content is returned as it is. Returns null when
     * the file cannot be read.
     */
    public static String start(String path, boolean flag, boolean text)
    {
        process = true;
        byte data[] = read(path);
        if(data == null)
            return null;
        if(text)
            try
            {
                return new String(data, "UTF-8");
            }
            catch(Exception exception)
            {
                return new String(data);
            }
        return null;
    }

    static byte[] read(String path)
    {
        try
        {
            InputStream in = Connector.openInputStream((new StringBuffer()).append("file:///").append(path).toString());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            int n;
            while((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    // False when the output is only partly right; Menu then marks it with Error!.
    public static boolean process;
}
