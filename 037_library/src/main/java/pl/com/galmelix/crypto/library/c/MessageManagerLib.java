package pl.com.galmelix.crypto.library.c;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {
    private static boolean enabled;

    private static final String[] messageKeys;

    // Strings are stored as length-prefixed chunks in two tables, each XOR-masked with its own key.
    static {
        String[] values = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000f';

        setEnabled(true);

        int key = 52;
        boolean lastPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\n';
            position = -1;
            key = 15;
            lastPart = true;
        }

        messageKeys = values;
    }

    /* Maps a known key to its numeric code, or -1 if the key is unknown */
    public static int getErrorCode(String key) {
        return (key.equals(messageKeys[3])) ? 0 :
                (key.equals(messageKeys[0])) ? 1 :
                        (key.equals(messageKeys[7])) ? 0 :
                                (key.equals(messageKeys[8])) ? 1 :
                                        (key.equals(messageKeys[4])) ? 2 :
                                                (key.equals(messageKeys[5])) ? 3 :
                                                        (key.equals(messageKeys[10])) ? 4 :
                                                                (key.equals(messageKeys[1])) ? 2 :
                                                                        (key.equals(messageKeys[6])) ? 0 :
                                                                                (key.equals(messageKeys[2])) ? 1 : -1;
    }

    public static String getMessage(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(MessageManagerLib.class.getName());
            return bundle.getString(key);
        } catch (MissingResourceException err) {
            return messageKeys[9];
        }

    }

    public static void setEnabled(boolean enabled) {
        MessageManagerLib.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }
}
