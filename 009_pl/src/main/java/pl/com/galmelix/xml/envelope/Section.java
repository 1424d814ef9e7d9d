/*
 * Wraps a section node of a DOM tree as a BaseElement holding at most one child. The static
 * initializer fills sectionStrings, whose entry 1 is the tag, entries 0 and 2 the child names
 * matched, and entries 4 and 3 the error text around the tag.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class Section extends BaseElement {

    /**
     * Hands the tag, set when class initialization ends, to the inherited build together with the
     * role and prefix.
     */
    public byte[] readBytes(String role, String modPref) {
        return build(sectionTag, role, modPref);
    }

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[5];
        int nextStr = 0;
        String encoded = "";
        int len = encoded.length();
        int chunkLength = 3;
        int pos = -1;
        int key = 78;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // Reads chunkLength characters after pos; the first block starts with a
            // three-character chunk at index 0.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 19;
                    break;
                }
                // With key 78, position 0 takes mask 3, so its character is XORed with 77; the
                // second block switches to key 111.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[nextStr++] = new String(chars).intern();
            // The character following a chunk holds the next chunk's length; when pos runs past
            // the end, the current block is done.
            if ((pos += chunkLength) < len) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            len = encoded.length();
            chunkLength = 5;
            pos = -1;
            key = 111;
            lastBlock = true;
        }
        sectionStrings = strings;
        sectionTag = Section.sectionStrings[1];
    }

    private static final String[] sectionStrings;
    public static String sectionTag;
    public static Section parseSection(Node sectionNode) throws XmlException
    {
    Section section = new Section();
    section.setNode(sectionNode);
    // Calling getRegistry initializes XmlContext, whose static block creates a three-slot array if
    // none is set, so the loop breaks at once only after setRegistry(null).
    AbstractXmlNode[] registry = XmlContext.getRegistry();

    NodeList nodes = sectionNode.getChildNodes();
    for (int i=0; i<nodes.getLength(); i++)
    {
    if (registry == null)
    {
    break;
    }
    if (nodes.item(i).getLocalName()==null)
    {
    continue;
    }
    // only the first recognised child element is read
    if (nodes.item(i).getLocalName().equals(sectionStrings[0]))
    {
    ResourceLocation link = ResourceLocation.parse(nodes.item(i));
    section.add(link);
    break;
    }
    else if (nodes.item(i).getLocalName().equals(sectionStrings[2]))
    {
    BinaryDataElement element = BinaryDataElement.parse(nodes.item(i));
    section.add(element);
    break;
    }
    }
    // The error text is entry 4, the tag, then entry 3; a section with children but no match is
    // returned empty instead.
    if (nodes.getLength()==0)
    {
    throw new XmlException(sectionStrings[4]+sectionTag+sectionStrings[3]);
    }
    return section;
    }

}
