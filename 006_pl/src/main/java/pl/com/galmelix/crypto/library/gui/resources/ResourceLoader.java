/*
 * Reads classpath resources relative to this class into byte arrays or Swing icons, and keeps a
 * shared static dialog array set and read through its accessor pair. A static initializer fills a
 * four-entry string table that loadIcon uses as a special name, a preferred path for that name, a
 * fallback path, and a suffix appended to every other name.
 */
package pl.com.galmelix.crypto.library.gui.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

import pl.com.galmelix.digitalsignature.dialog.BaseDialog;

public class ResourceLoader {
	/**
	 * Shared by all callers; stays null until setProviders is called.
	 */
	private static BaseDialog[] providers=null;
    private static final String[] strings;
    static{
        String[] decoded=new String[4];
        int count=0;
        // two packed blocks; the first entry of a block has a fixed length, every later one is prefixed by its length
        String packed="";
        int length=5;
        int xorKey=34;
        boolean lastBlock=false;
        int pos=-1;
        for(;;){
            pos++;
            char[] chars=packed.substring(pos, pos+length).toCharArray();
            int i=0;
            do{
                // Each char is XORed with the block key combined with one of seven values picked
                // by its index modulo 7, so the pattern repeats every seven chars.
                chars[i]=(char)(chars[i]^(xorKey^((i%7)==0?59:(i%7)==1?98:(i%7)==2?7:(i%7)==3?120:(i%7)==4?34:(i%7)==5?12:126)));
                i++;
            }while(i<chars.length);
            decoded[count++]=new String(chars).intern();
            pos+=length;
            // A remaining char means another entry follows, and its char code is that entry's
            // length.
            if(pos<packed.length()){
                length=packed.charAt(pos);
                continue;
            }
            if(lastBlock)
                break;
            // The first block is finished, so restart with the second block's first-entry length
            // and key; lastBlock ends the loop after this block.
            packed="";
            length=12;
            xorKey=35;
            pos=-1;
            lastBlock=true;
        }
        strings=decoded;
    }
	public static byte[] readResource(String resRef) {
		try {
			InputStream is = ResourceLoader.class.getResourceAsStream(resRef);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int data;
			// A missing resource gives a null stream, so read throws; the catch prints the trace
			// and the method returns an empty array.
			while ((data = is.read()) != -1)
				os.write(data);
	
			return os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
		
	}
	public static byte[] readResourceBytes(String resRef) {
		try {
			InputStream is = ResourceLoader.class.getResourceAsStream(resRef);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int data;
			while ((data = is.read()) != -1)
				os.write(data);
	
			return os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	public static ImageIcon loadIcon(String resRef) {
		try{
			InputStream is=null;
			// Either branch falls back to strings[1] when its first path is not found; if that is
			// missing too, read fails and the method returns null.
			if(resRef.equalsIgnoreCase(strings[0])){
                is=ResourceLoader.class.getResourceAsStream(strings[2]);
				if(is==null)
					is=ResourceLoader.class.getResourceAsStream(strings[1]);
			}
			else{
                is=ResourceLoader.class.getResourceAsStream(resRef+strings[3]);
				if(is==null)
					is=ResourceLoader.class.getResourceAsStream(strings[1]);
			}
			
			ByteArrayOutputStream os=new ByteArrayOutputStream();
			int data;
			while((data=is.read())!=-1)
				os.write(data);
			byte[] bytes=os.toByteArray();
			
			return new ImageIcon(bytes);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	static public void setProviders(BaseDialog[] value) {
		providers = value;
	}
	static public BaseDialog[] getProviders() {
		return providers;
	}

}
