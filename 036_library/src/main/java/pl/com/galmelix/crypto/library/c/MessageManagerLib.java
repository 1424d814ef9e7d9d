/*
 * Maps string codes to small integers by matching them against an 11-entry table, which the static
 * block unmasks once after setting the flag. It also looks up localized texts in a resource bundle
 * named after the class, returning table entry 1 when a lookup fails. The flag picks which rule
 * set resolveCode applies.
 */
package pl.com.galmelix.crypto.library.c;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {

    private static final String[] messages;

    static {
        setDebugEnabled(true);
        final String[] messages1 = extractMessages();
        messages = messages1;
    }

    /**
     * Has no initializer, so the true stored by the static block above stays; static initializers
     * run in text order, so adding one here would overwrite it.
     */
    private static boolean debugEnabled;

    public static String getMessage(final String index) {
        try {
            // The bundle is located by the fully qualified class name and the default locale; a
            // missing bundle or key both raise MissingResourceException.
            final String mes = ResourceBundle.getBundle(MessageManagerLib.class.getName()).getString(index);
            return mes;
        } catch (
                final MissingResourceException mre) {
            return messages[1];
        }
    }

    /**
     * With the flag set, entries are tried in a fixed order and the first match wins, giving 0 to
     * 4, or -1 when nothing matches; a null code throws NullPointerException at the first equals.
     */
    public static int resolveCode(final String jData) {
        if (!isDebugEnabled()) {
            // with the flag cleared only the first comparison decides the result
            return jData.equals(messages[3]) ? 1 : 0;
        }
        if (jData.equals(messages[3])) {
            return 0;
        }
        if (jData.equals(messages[5])) {
            return 1;
        }
        if (jData.equals(messages[4])) {
            return 0;
        }
        if (jData.equals(messages[8])) {
            return 1;
        }
        if (jData.equals(messages[6])) {
            return 2;
        }
        if (jData.equals(messages[0])) {
            return 3;
        }
        if (jData.equals(messages[7])) {
            return 4;
        }
        if (jData.equals(messages[9])) {
            return 2;
        }
        if (jData.equals(messages[2])) {
            return 0;
        }
        if (jData.equals(messages[10])) {
            return 1;
        }
        return -1;
    }

    public static void setDebugEnabled(final boolean debugEnabled) {
        MessageManagerLib.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebugDisabled() {
        return !isDebugEnabled();
    }

    // The message table is stored as two XOR-masked blocks of length-prefixed chunks,
    // each block with its own key.
    private static String[] extractMessages(){
        // Both blocks fill this array in order, the second continuing at the slot where the first
        // stopped.
        final String []result=new String[11];
        int indexed=0;
        String encoded="";
        int len="".length();
        int step=17;
        int n=126;
        int px=-1;
        boolean secondBlock=false;
        while(true){
            // px sits on a length char, or at -1 before the first chunk, so stepping past it
            // reaches the chunk's first char.
            px++;
            final char[] oData=encoded.substring(px,px+step).toCharArray();
            int index=0;
            do{
                final int mask;
                // The mask repeats every 7 chars, so index 8 takes the case 1 mask, combined with
                // the current block key n.
                switch(index%7){
                    case 0:
                        mask=73;
                        break;
                    case 1:
                        mask=51;
                        break;
                    case 2:
                        mask=12;
                        break;
                    case 3:
                        mask=78;
                        break;
                    case 4:
                        mask=79;
                        break;
                    case 5:
                        mask=94;
                        break;
                    default:
                        mask=60;
                        break;
                }
                oData[index]=(char)(oData[index]^(n^mask));
                index++;
            }while(index<oData.length);
            result[indexed++]=new String(oData).intern();
            px+=step;
            if(px<len){
                // The char right after a chunk holds the next chunk's length as its numeric value.
                step=encoded.charAt(px);
                continue;
            }
            if(secondBlock){
                break;
            }
            // Second block: its own first length 14 and key 110, with px back at -1 so the next
            // increment lands on 0.
            encoded="";
            len="".length();
            step=14;
            n=110;
            px=-1;
            secondBlock=true;
        }

        return result;
    }


}
