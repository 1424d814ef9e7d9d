/*
 * Wraps a single XmlSettings profile, reading it from the children of a DOM node and writing it
 * back as XML bytes. parse looks for the child whose local name matches the second table entry and
 * hands it to XmlSettings.fromXml. encode writes an opening element, the profile's encrypted bytes
 * and then rootName. The profile starts null and encode dereferences it, so it must be set before
 * encoding.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SettingsDocument
{
    /**
     * Stays null if parse finds no matching child.
     */
    private XmlSettings profile = null;
    
    /**
     * Public name taken from the first table entry in the static initializer.
     */
    public static final String rootName;
    
    public XmlSettings getProfile()
    {
        return profile;
    }

    public void setProfile(XmlSettings profile)
    {
        this.profile = profile;
    }
    
    public byte[] encode(String crypto) throws Exception
    {
        // The first writer argument is empty here, and the crypto value is passed on to
        // profile.encrypt as well.
        XmlWriter writer = new XmlWriter("", crypto);
        writer.writePrefixed(strings[2], true);
        // The profile's encrypt output is written as raw bytes, without escaping.
        writer.writeRawBytes(profile.encrypt(crypto));
        writer.writeOpenTag(rootName);
        return writer.getOutput();
    }
    
    public static SettingsDocument parse(Node node) throws XmlException
    { 
        SettingsDocument result = new SettingsDocument();
        // When the flag is set, only the first child is examined before the loop breaks.
        boolean bo = Settings.getFlag();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; ; i++)
        {
            if (i < childNodes.getLength())
            {
                String name;
                
                if (bo)
                    name = childNodes.item(i).getLocalName();
                else
                {
                    // Nodes with no local name, such as text between elements, are skipped, and i
                    // still advances through the for header.
                    if (childNodes.item(i).getLocalName() == null &&
                        !bo)
                    {
                        continue;
                    }
                    name = childNodes.item(i).getLocalName();
                }
                
                // A later child with the same name replaces a profile set by an earlier one.
                if (name.equals(strings[1]))
                    result.setProfile(XmlSettings.fromXml(childNodes.item(i)));
                if (bo)
                    break;
            }
            else
                break;
        }
        
        return result;
    }

    private static final String[] strings;
    static {
        // Three entries, filled by one unpack call starting at index 0.
        String[] root = new String[3];
        unpack("", (char) 7, 30, root, 0);
        strings = root;
        rootName = strings[0];
    }

    // Decodes a packed string table: each entry is preceded by its length
    // and every character is XOR-masked depending on its position.
    private static void unpack(String source, char firstLength, int seed, String[] target, int index)
    {
        int length = firstLength;
        int position = -1;
        while (true)
        {
            // The position moves to the next entry's first char. Each entry's length char sits
            // just before its text.
            position++;
            char[] chars = source.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 94;
                }
                // The mask cycles every seven characters and is XORed with the seed, so the same
                // operation reverses itself.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            // Parsing stops when the position reaches the end of the source.
            if (position >= source.length())
                return;
            length = source.charAt(position);
        }
    }

}
