/*
 * Stores one string as record 1 of the record store named JalroVo, creating the store on first
 * use. load_rs returns the empty string when there is no record or any step fails; save_rs
 * overwrites record 1, or adds it when the store is still empty.
 */
package JalroVo;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the browser's last folder in a record store, so the next session opens it again.
 */
public class rs{

    public static String load_rs(){
        try{
           RecordStore store = RecordStore.openRecordStore("JalroVo", true);
           String s = "";
           // A new store numbers its first added record 1, so this reads the record that save_rs
           // added.
           if(store.getNumRecords()>0){
              byte[] data = store.getRecord(1);
              if(data!=null){
                 s = new String(data, "UTF-8");
              }
           }
           store.closeRecordStore();
           return s;
        }catch(Exception e){
           return "";
        }
    }

    public static void save_rs(String s){
        try{
           byte[] data = s.getBytes("UTF-8");
           RecordStore store = RecordStore.openRecordStore("JalroVo", true);
           if(store.getNumRecords()>0){
              store.setRecord(1, data, 0, data.length);
           }else{
              store.addRecord(data, 0, data.length);
           }
           store.closeRecordStore();
        }catch(Exception e){}
    }
}
