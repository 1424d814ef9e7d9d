package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * Logger collecting all messages in a StringBuffer
 */
public class StringBufferLogger implements ILogger {
    //Current string buffer for messages
    private StringBuffer buffer = new StringBuffer();
    private static final String dateSuffix;

    // decodes the text appended after the date of each message
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 34;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (26 ^ mask));
            index++;
        } while (index < chars.length);
        dateSuffix = new String(chars).intern();
    }
    
    /**
     * Writes a log message to the StringBuffer
     * @param message The message to write
     */
    @Override
    public void write(String message) {
        buffer.append(DateTimeHelper.getCurrentDateTime() + dateSuffix);
        buffer.append(message);
        buffer.append("\n");
    }

    /**
     * Returns all log messages as a string
     * @return Log messages
     */    
    @Override
    public String toString() {
        return buffer.toString();
    }

}
