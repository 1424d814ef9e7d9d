/*
 * Collects log lines in memory and returns the whole log through toString. Each line is prefixed
 * with the current date and time and a separator text, which is decoded once when the class loads.
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

public class StringLogger implements ILogger
{
    /**
     * Each single append is synchronised by StringBuffer, and the log grows without limit for the
     * logger's lifetime.
     */
    private StringBuffer sb = new StringBuffer();

    /**
     * Each message becomes one line: timestamp, separator, message text, then a newline. A null
     * message is appended as the text "null".
     */
    @Override
    public void write(String message)
    {
        sb.append(DateTimeHelper.getCurrentDateTime() + separator);
        sb.append(message);
        sb.append("\n");
    }
    
    public String toString()
    {
        return sb.toString();
    }
    
    // the separator is stored encoded and decoded once when the class loads
    private static final String separator = decode("", 53);

    /**
     * Character i is XORed with 53 ^ mask[i % 7]; for the first character that is 53 ^ 10 = 63.
     */
    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }
}
