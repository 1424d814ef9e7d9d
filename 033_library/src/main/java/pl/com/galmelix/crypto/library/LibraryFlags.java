/*
 * Holds process-wide mode flags for the library and, when the class first loads, switches
 * SignatureDebugSettings options to match them. Full mode enables debug and trace and turns on
 * extended and strict; otherwise standard mode enables verbose output. A separate static block
 * builds decodedText from a constant.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.util.SignatureDebugSettings;

public class LibraryFlags {
    protected static String decodedText;
    static {
        String ENCODED="";
        char[] data=ENCODED.toCharArray();
        int index=0;

        // XOR with a repeating five-character key
        for(index=index;index<data.length;index++){
            int x=0;
            switch (index%5){
                case 0: x= 'k';break;
                case 1: x='Q';break;
                case 2: x='0';break;
                case 3: x='.';break;
                default:x='d';break;
            }
            data[index] = (char)(data[index] ^ x );
        }
        // intern() stores the result as the canonical pooled String instance.
        decodedText= new String(data).intern();

    }

    private static boolean extendedMode=false;
    private static boolean strictMode=false;
    private static boolean standardMode=true;
    private static boolean fullMode=false;

    static{
        // The debug settings are applied only here, during class loading, so changing a mode
        // through the setters later does not repeat these SignatureDebugSettings calls.
        extendedMode=false; strictMode=false; standardMode=true;fullMode=false;
        if(isFullMode()) {
            extendedMode=true;
            SignatureDebugSettings.setDebugEnabled(true);
            SignatureDebugSettings.setTraceEnabled(true);
            strictMode=true;
        }  else if(isStandardMode()) {
           SignatureDebugSettings.setVerboseEnabled(true);
        }
        if(strictMode) {
            SignatureDebugSettings.setTraceEnabled(true);
        }

    }

    protected static boolean isStrictMode() {
        return strictMode;
    }

    public static void setExtendedMode(boolean extendedMode) {
        LibraryFlags.extendedMode = extendedMode;
    }

    public static boolean isExtendedMode() {
        return extendedMode;
    }

    public static boolean isStandardMode() {
        return standardMode;
    }

    static void setStandardMode(boolean standardMode) {
        LibraryFlags.standardMode = standardMode;
    }

     public static boolean isFullMode() {
        return fullMode;
    }
}
