package JalroVo;

import javax.microedition.io.Connector;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

/**
 * Reads the file system through the Siemens phones' file API; null wherever it cannot be read.
 */
public class jsr75_Siemens{

    /**
     * Same roots and nulls as jsr75.get_roots, through the Siemens classes.
     */
    public static String[] get_roots(){
        try{
           return jsr75.to_array(FileSystemRegistry.listRoots(), false);
        }catch(Exception e){
           return null;
        }
    }

    /**
     * Shaped by jsr75.to_array, so .. comes first, then folders, then files.
     */
    public static String[] get_folders_files(String path){
        try{
           FileConnection fc = (FileConnection)Connector.open("file:///"+path);
           String[] s = jsr75.to_array(fc.list(), true);
           fc.close();
           return s;
        }catch(Exception e){
           return null;
        }
    }
}
