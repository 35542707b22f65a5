package JalroVo;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Reads the file system through JSR-75; null wherever it cannot be read.
 */
public class jsr75{

    /**
     * Null when roots cannot be listed, so callers must check it.
     */
    public static String[] get_roots(){
        try{
           return to_array(FileSystemRegistry.listRoots(), false);
        }catch(Exception e){
           return null;
        }
    }

    public static String[] get_folders_files(String path){
        try{
           FileConnection fc = (FileConnection)Connector.open("file:///"+path);
           String[] s = to_array(fc.list(), true);
           fc.close();
           return s;
        }catch(Exception e){
           return null;
        }
    }

    // A folder listing gets the up entry at index 0, then its folders, then its files.
    static String[] to_array(Enumeration e, boolean folder){
        Vector v = new Vector();
        int folders = 0;
        if(folder){
           v.addElement("..");
           folders = 1;
        }
        while(e.hasMoreElements()){
           String s = (String)e.nextElement();
           // Names ending in / are folders.
           if(s.endsWith("/")){
              // folders counts the entries kept at the front, so folders keep their listing order
              // ahead of the files; a/, x, b/ gives .., a/, b/, x.
              v.insertElementAt(s, folders++);
           }else{
              v.addElement(s);
           }
        }
        String[] s = new String[v.size()];
        v.copyInto(s);
        return s;
    }
}
