package JalroVo;

/**
 * Tells which classes the phone has, and which kind of file a name is.
 */
public class exists{

    /**
     * Any failure to load the class, an Error as well as an exception, counts as absent.
     */
    public static boolean classExists(String name){
        try{
           Class.forName(name);
           return true;
        }catch(Throwable e){
           return false;
        }
    }

    // 0 any other file, 1 .class, 2 .java, 3 .jar or .zip; the number less one indexes per.
    public static int fileType(String name){
        // Only all-lower or all-upper endings match, so a mixed-case name such as a.Jar gives 0.
        if(name.endsWith(".class")|name.endsWith(".CLASS")){
           return 1;
        }else if(name.endsWith(".java")|name.endsWith(".JAVA")){
           return 2;
        }else if(name.endsWith(".jar")|name.endsWith(".JAR")|name.endsWith(".zip")|name.endsWith(".ZIP")){
           return 3;
        }
        return 0;
    }
}
