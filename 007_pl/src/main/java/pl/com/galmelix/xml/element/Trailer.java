/*
 * Wraps a single Content value. Encoding writes the strings[1] table entry, then the content's own
 * encoded bytes if it is set, then the open tag for NAME. The content and the NAME tag are written
 * only when Defaults.getDefaults() returns null; otherwise the output holds just the first entry.
 * The string table is built once when the class loads.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Content;

public class Trailer extends XmlNodeBase {
    public static final String NAME;
    private Content content;

    private static final String[] strings;

    // Decodes the string table.
    static {
        // Two entries are built with the same chunked scheme as the other elements. The first
        // chunk is 11 characters long, and each later length is read from the character after the
        // previous chunk.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 11;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Each character is XORed with 19 combined with a mask that repeats every seven
                // positions, so index 7 reuses the index 0 mask, 46.
                chars[index] = (char) (chars[index] ^ (19 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        NAME = strings[0];
    }

    public Trailer() {
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public byte[] encode(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        String[] o = Defaults.getDefaults();
        writer.writePrefixed(strings[1], valid);
        if (o == null) {
            // A null content is simply left out. When getDefaults() is null, an empty Trailer
            // still yields the strings[1] entry and the NAME tag.
            if (content != null) {
                writer.writeRawBytes(content.encode(prefix + "", namespace));
            }
            writer.writeOpenTag(strings[0]);
        }
        return writer.getOutput();
    }
}
