/*
 * Looks up a message by key in the resource bundle named after this class, returning a fixed
 * default text when the bundle or key is missing; a separate static fallback flag is only stored
 * and read, never consulted by getMessage.
 */
package pl.com.galmelix.crypto.library.gui.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {
	private static boolean fallback=false;
    private static final String defaultMessage;
    static{
        char[] chars="".toCharArray();
        int xorKey=61;
        int i=0;
        do{
            // Each char is XORed with 61 combined with one of seven values chosen by its index
            // modulo 7.
            chars[i]=(char)(chars[i]^(xorKey^((i%7)==0?43:(i%7)==1?94:(i%7)==2?67:(i%7)==3?18:(i%7)==4?23:(i%7)==5?118:42)));
            i++;
        }while(i<chars.length);
        defaultMessage=new String(chars).intern();
    }
	public static String getMessage(String message) {
		String ret="";
		try {
			ResourceBundle rb=ResourceBundle.getBundle(MessageManager.class.getName());
			ret = rb.getString(message);
		} catch (MissingResourceException mre) {
			ret = defaultMessage;
		}
		return ret;
	}
	public static void setFallback(boolean fallback) {
		MessageManager.fallback = fallback;
	}
	public static boolean isFallback() {
		return fallback;
	}
	static public boolean isNotFallback() {
		return !isFallback();
	}

}
