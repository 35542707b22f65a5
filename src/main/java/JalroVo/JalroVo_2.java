/*
 * Runs a file picker on a MIDP display. The constructor picks a file API by checking which
 * FileConnection class exists and loads a saved starting path. Then start() shows a "please wait"
 * form and reads on a new thread: run() calls getFS(), which fills the parallel string/image
 * arrays, and create_list() shows them. commandAction moves through folders by changing the shared
 * static path and calling start() again. Choosing a file whose type is allowed in per appends it
 * to path and calls close(), which saves its folder and returns to the previous screen.
 */
package JalroVo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class JalroVo_2 implements Runnable,CommandListener{
 
   Display display;
   Displayable displayable;
   
   /**
    * Shared result: a folder ending in "/", "" for the list of roots, or the chosen file's full
    * path after close().
    */
   public static String path="";
   
   String title;
   String[] string;
   
   Image image[];
   Image disc,file,folder,up,main,java,archive;

   Form form_info,form_error;
   
   /**
    * flag is true while the list shows roots. per[z-1] allows file type z to get its icon and to
    * be chosen.
    */
   boolean flag,per[];
   
   /**
    * 0 means no file API was found, 1 is the javax FileConnection, 2 is the Siemens one.
    */
   int fs;
   
   List list;
   
   Command command_up,command_exit;         
   
    /**
     * A null dble falls back to the current screen. A null puedevis gives eight false entries, so
     * typed files show the plain icon and can't be picked.
     */
    public JalroVo_2(Display dis,Displayable dble, String titl, boolean[] puedevis) {
        display = dis;      
        if(dble==null){
           displayable = display.getCurrent();
        }else{
           displayable = dble;
        }           
        title = titl; 
        if(puedevis==null){
           per = new boolean[8];
        }else{
           per = puedevis;
        }
        fs=0;
        if(exists.classExists("javax.microedition.io.file.FileConnection")){
  fs=1;
        }else if(exists.classExists("com.siemens.mp.io.file.FileConnection")){
  fs=2;
        }  
        load_image(); 
        if(fs!=0){
   path=rs.load_rs();
        } 
        form_info = new Form("Reading");
        form_info.append("Please wait, reading the file system");
        form_error = new Form("Error");
        form_error.append("Error reading file system!"); 
        command_up = new Command("Back", Command.ITEM, 1); 
        command_exit = new Command("Cancel", Command.EXIT, 1); 
    }
   
    /**
     * Any loading failure is swallowed, so that image and the ones after it stay null.
     */
    void load_image(){
        try{
           disc = Image.createImage("/JalroVo/res/disc.png");
   up = Image.createImage("/JalroVo/res/up.png");
           folder = Image.createImage("/JalroVo/res/folder.png");
           file = Image.createImage("/JalroVo/res/file.png");
           main = Image.createImage("/JalroVo/res/main.png");
   java = Image.createImage("/JalroVo/res/java.png");
           archive = Image.createImage("/JalroVo/res/archive.png");
        }catch(Exception e){} 
    }
   
    /**
     * Reading runs off the event thread. Each navigation step calls this again, which spawns a
     * fresh thread.
     */
    public void start(){        
         display.setCurrent(form_info);
         new Thread(this).start();
    }

    /**
     * Returns false with no file API or when the listing comes back null. The image array always
     * matches string by index.
     */
    boolean getFS(){        
         if(fs==0){
   return false;
  }else if(path.length()==0){
   if(fs==1){
          string = jsr75.get_roots();
   }else if(fs==2){
          string = jsr75_Siemens.get_roots();
   }
   flag=true;
  }else{
   if(fs==1){
          string = jsr75.get_folders_files(path);
   }else if(fs==2){
          string = jsr75_Siemens.get_folders_files(path);
   }
   flag=false;
  }
  if(string==null){
         return false;   
        }  
        image = new Image[string.length];
        if(flag){
               for(int i=0;i<string.length;i++){
             image[i] = disc;
           }  
        }else{                
               // In a folder listing, entry 0 is treated as the "up" item. Names ending in "/" are
               // folders.
               int z;                 
               image[0] = up;
               for(int i=1;i<string.length;i++){
                  if(string[i].endsWith("/")){
                     image[i] = folder;
                  }else{
                     // Type 0 is a plain file. Types without permission in per also get the plain
                     // icon.
                     z = exists.fileType(string[i]);
                     if(z==0){
                        image[i] = file;
                     }else if(per[z-1]){
                  if(z==1){
                           image[i] = main;
                        }else if(z==2){
                           image[i] = java;
                        }else if(z==3){
                           image[i] = archive;
                        }
                  }else{
                        image[i] = file;
                     }
                  }    
               }
        } 
        return true;
    }    
   
    /**
     * If the saved path can't be read, it falls back to the root list. Only when that also fails
     * does it show the error for 2.5 seconds and close.
     */
    public void run(){
        if(!getFS()){        
            path = "";
            if(!getFS()){        
   display.setCurrent(form_error);
   pause(2500);
   close();
             }else{
               create_list();
             } 
        }else{
          create_list();
        }
    }

    public void commandAction(Command com, Displayable displayable) {
  if(com==command_exit){
            close();
        }
  // Ignored on the root list, where there is no parent to go to.
  if(com==command_up&&!flag){
            sub_path();
        }
  if(com==List.SELECT_COMMAND){
     if(flag){
        // A root name becomes the whole path.
        path = list.getString(list.getSelectedIndex()); 
        start();
     }else{
        if(list.getSelectedIndex()==0){ 
     sub_path();
        }else if(list.getString(list.getSelectedIndex()).endsWith("/")){
     path = path+list.getString(list.getSelectedIndex());
     start();
        }else{
     String fich = list.getString(list.getSelectedIndex());
     int z = exists.fileType(fich);
     // Plain files can't be chosen, and neither can typed files whose per entry is false.
     if(z==0){
                 return; 
     }
     if(per[z-1]){
        path = path+fich;
                    close();
     }  
        }
    }
        }
    }
  
    void create_list(){
        if(flag){
        list = new List(title,Choice.IMPLICIT,string,image); 
        }else{
        list = new List(path,Choice.IMPLICIT,string,image); 
        }
        list.addCommand(command_up);
        list.addCommand(command_exit);
        list.setCommandListener(this);
        display.setCurrent(list);  
    }
      
    /**
     * Drops the last folder. For example, "e:/a/" becomes "e:/a", and cutting after its last '/'
     * gives "e:/". Then "e:/" becomes "", which lists the roots.
     */
    void sub_path(){
        path = path.substring(0,path.length()-1);
        path = path.substring(0,path.lastIndexOf('/')+1);
        start();
    }
   
    void pause(int tiempo){
        try{Thread.sleep(tiempo);}catch(Exception e){}
    }    
   
    /**
     * Saves only the folder part: "e:/x.jar" stores "e:/". path is left as it is for the caller.
     */
    void close(){
        if(fs!=0){
           if(!path.endsWith("/")){
              rs.save_rs(path.substring(0,path.lastIndexOf('/')+1));
           }else{
              rs.save_rs(path);
           }      
        }
        string=null;
        image=null;
        title=null;
        disc =null;
        folder =null;
        file =null;        
        up=null; 
        main=null;
        java=null;
        archive=null;
  form_info=null;
  form_error=null;  
  command_up=null;
  command_exit=null;
  list=null;
  per=null;
  // Restores the screen that was current when the picker was created, then drops every reference.
  display.setCurrent(displayable);
  displayable=null; 
        display=null; 
  System.gc();
    }
   
}
