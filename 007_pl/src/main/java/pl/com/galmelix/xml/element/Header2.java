/*
 * Holds a ListSummary, a Config and a Tertiary with plain getters and setters, and builds a static
 * string table once when the class loads; the table's first entry becomes NAME. encode writes the
 * strings[1] entry through an XmlWriter with the inherited valid flag, then the open tag for NAME,
 * and returns the writer's bytes. None of the three fields take part in that output.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.field.Config;
import pl.com.galmelix.field.Tertiary;
import pl.com.galmelix.signature.ListSummary;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends XmlNodeBase {
    public static final String NAME;
    private ListSummary primary;
    private Config secondary;
    private Tertiary tertiary;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length is fixed here. Each later chunk's length is read from the
        // single character that follows the previous chunk, and the position++ at the top of the
        // loop then steps over that character.
        int chunkLength = 22;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with 37 combined with a mask that repeats every seven
                // positions, so index 8 reuses the index 1 mask, 70.
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (37 ^ mask));
                index++;
            } while (index < chars.length);
            // The array has two slots, so the data must hold no more than two chunks or this store
            // goes out of bounds.
            decoded[count++] = new String(chars).intern();
            // The loop ends once the next position reaches or passes the end of data.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        NAME = strings[0];
    }

    public Header2() {
    }

    public ListSummary getPrimary() {
        return primary;
    }

    public void setPrimary(ListSummary primary) {
        this.primary = primary;
    }

    public Config getSecondary() {
        return secondary;
    }

    public void setSecondary(Config secondary) {
        this.secondary = secondary;
    }

    public Tertiary getTertiary() {
        return tertiary;
    }

    public void setTertiary(Tertiary tertiary) {
        this.tertiary = tertiary;
    }

    public byte[] encode(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        // The strings[1] entry goes out first, together with the inherited valid flag. The open
        // tag for NAME follows it.
        writer.writePrefixed(strings[1], valid);
        writer.writeOpenTag(strings[0]);
        return writer.getOutput();
    }
}
