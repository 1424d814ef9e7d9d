/*
 * Models a text element holding a prefix, encoded through the inherited encodeSegment and parsed
 * from a DOM node. A static initializer decodes three names with a seven-mask XOR and installs a
 * two-int array as the static flags. Document2 also reads these flags. A non-null flags value lets
 * parse and Document2.build take their fuller paths, so setFlags(null) changes both classes.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class Text extends AbstractSignatureElement {

    public static final String valueName;
    /**
     * Code in these files only ever tests this value for null, never its contents.
     */
    private static int[] flags;
    private static final String[] STRINGS;

    static {
        // the names are stored in one encoded block, each part prefixed by its length
        final String[] strings = new String[3];
        final int[] array = new int[2];
        int count = 0;
        final String data = "";
        final int dataLength = data.length();
        // Set before decoding so flags is non-null once class initialization completes.
        setFlags(array);
        int partLength = 9;
        int position = -1;
        // There is only one block, so the loop ends the first time the data runs out.
        while (true) {
            position++;
            strings[count++] = decode(data.substring(position, position + partLength));
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = strings;
        valueName = Text.STRINGS[1];
    }

    private static String decode(final String part) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 110;
                    break;
            }
            // The key is 29 XOR the cycled mask. For example, index 0 uses mask 80, giving 29 ^ 80
            // = 77.
            chars[index] = (char) (chars[index] ^ (29 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Delegates to encodeSegment with element name STRINGS[0].
     */
    public byte[] encode(final String newLine, final String encoding) {
        return encodeSegment(Text.STRINGS[0], newLine, encoding);
    }

    public Text(final String prefix) {
        this.prefix = prefix;
    }

    public Text() {
    }

    /**
     * Accepts only a node whose local name equals STRINGS[1], otherwise it throws with STRINGS[2].
     * The prefix is the first child's value run through passThrough. When flags are null or there
     * is no child, the prefix is "" instead.
     */
    public static Text parse(final Node node) throws XmlException {
        final int[] flags = getFlags();
        if (node.getLocalName().equals(Text.STRINGS[1])) {
            final Text text = new Text();
            text.setNode(node);
            final Node item = node.getChildNodes().item(0);
            if (flags != null && item != null) {
                text.setPrefix(XmlSerializer.passThrough(item.getNodeValue()));
                return text;
            }
            text.setPrefix("");
            return text;
        }
        throw new XmlException(Text.STRINGS[2]);
    }

    public static void setFlags(final int[] flags) {
        Text.flags = flags;
    }

    public static int[] getFlags() {
        return Text.flags;
    }

    private static XmlException rethrow(final XmlException ex) {
        return ex;
    }
}
