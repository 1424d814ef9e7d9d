/*
 * Holds process-wide debug switches fixed at class load and passes them to SignatureDebugSettings
 * once. The static block also builds the text field by XOR-unmasking a character array and
 * interning the result.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.util.SignatureDebugSettings;

public class DebugFlags {
    protected static String text;
    private static boolean logEnabled;
    private static boolean traceEnabled;
    private static boolean verboseEnabled;
    private static boolean debugEnabled;

    static {
        // decode the XOR-masked text
        char[] s = "".toCharArray();
        // Each character is XORed with one of five key values picked by its index modulo 5, so the
        // key repeats every five characters.
        for(int idx = 0; idx < s.length; ++idx) {
            s[idx] = (char)(s[idx] ^ (idx % 5 == 0 ? 73 : (idx % 5 == 1 ? 66 : (idx % 5 == 2 ? 116 : (idx % 5 == 3 ? 111 : 33)))));
        }

        String tmpText = new String(s);
        tmpText = tmpText.intern();
        text = tmpText;

        // Only verbose starts on; debug, when on, also forces logging and enables signature
        // debugging.
        logEnabled = false;
        traceEnabled = false;
        verboseEnabled = true;
        debugEnabled = false;

        if(debugEnabled) {
            logEnabled = true;
            SignatureDebugSettings.setDebugEnabled(true);
        }
        if(verboseEnabled) {
            SignatureDebugSettings.setVerboseEnabled(true);
        }
        if(traceEnabled) {
            SignatureDebugSettings.setTraceEnabled(true);
        }
    }

    protected static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Changes only this class's flag; the settings already pushed to SignatureDebugSettings at
     * class load are not updated.
     */
    public static void setLogEnabled(boolean _logEnabled) {
        logEnabled = _logEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    static void setVerboseEnabled(boolean _verboseEnabled) {
        verboseEnabled = _verboseEnabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

}
