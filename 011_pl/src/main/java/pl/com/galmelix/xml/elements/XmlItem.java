package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlItem extends Sentinel
{
    public static final String title;

    public byte[] readBytes(String namespace, String prefix)
    {
        // Uses the decoded entry names[3] as the first argument of the inherited readBytes
        // overload.
        return readBytes(names[3], namespace, prefix);
    }

    public static XmlItem fromNode(Node in) throws XmlException
    {
        final XmlItem output = new XmlItem();
        final String[] sentinel = newSentinels();
        output.readNode(in);
        final NodeList children = in.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (sentinel == null) break;
            final String childName = children.item(i).getLocalName();
            // Non-element children such as whitespace text have a null local name and are skipped,
            // which keeps the equals call below from meeting null.
            if (childName == null && sentinel != null) continue;
            // only the first recognised child element is taken
            if (childName.equals(names[0]))
            {
                output.add(ResourceLocation.fromNode(children.item(i)));
                break;
            }
        }
        // The test is on the raw child count, so children that never match still avoid the
        // exception, and the item is returned empty.
        if (children.getLength() == 0)
            throw new XmlException(names[2]);
        return output;
    }

    private final static String[] names;

    static {
        final String[] decoded = new String[4];
        // The returned index makes the second call continue filling the four-slot array right
        // after the first call's entries.
        final int count = decodePart(decoded, 0, "", 3, 120);
        decodePart(decoded, count, "", 38, 119);
        names = decoded;
        title = names[1];
    }

    // Splits the encoded text into length-prefixed chunks and decodes each one into target from start on
    private static int decodePart(String[] target, int start, String encoded, int firstLength, int key)
    {
        int count = start;
        int length = firstLength;
        int position = -1;
        while (true)
        {
            // The -1 start makes the first chunk begin at 0. Each later pass steps past the single
            // length character before the next chunk.
            position++;
            target[count++] = decodeChunk(encoded.substring(position, position + length), key);
            position += length;
            if (position >= encoded.length())
                return count;
            // The next chunk's length is this character's code. Given firstLength 2 and "ab" +
            // (char) 3 + "cde", the loop takes "ab", reads 3, takes "cde", and stops at the end.
            length = encoded.charAt(position);
        }
    }

    private static String decodeChunk(String chunk, int key)
    {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            // Applies key ^ mask(index) to each character, e.g. key 120 at index 0 gives 120 ^ 90
            // = 34. The body runs once before the test, so an empty chunk is not allowed.
            chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int index)
    {
        // The values cycle with period seven, so index 9 falls on case 2 and gets 83.
        switch (index % 7)
        {
            case 0:
                return 90;
            case 1:
                return 96;
            case 2:
                return 83;
            case 3:
                return 37;
            case 4:
                return 4;
            case 5:
                return 112;
            default:
                return 83;
        }
    }
}
