/*
 * Wraps a paragraph node of a DOM tree as a BaseElement holding at most one child. A static
 * initializer fills a private string table that supplies the tag, the two child names
 * parseParagraph matches and its error text. readBytes later hands that tag to the inherited
 * build.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class Paragraph extends BaseElement {

    /**
     * Passes this class's tag and the caller's role and prefix unchanged to the inherited build.
     */
    public byte[] readBytes(String role, String modPref) {
        return build(paragraphTag, role, modPref);
    }

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[5];
        int nextStr = 0;
        String encoded = "";
        int len = encoded.length();
        int chunkLength = 12;
        int pos = -1;
        int key = 31;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // pos starts at -1, so the first chunk begins at index 0; later, pos++ steps past the
            // character that holds the chunk's length.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 38;
                    break;
                }
                // Each character is XORed with key ^ mask, the mask cycling every seven positions;
                // with key 31, position 8 takes mask 41, so it is XORed with 54.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[nextStr++] = new String(chars).intern();
            if ((pos += chunkLength) < len) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The first time the block runs out, the loop moves to a second block with length 16
            // and key 99; the second time, it ends.
            if (lastBlock) {
                break;
            }
            encoded = "";
            len = encoded.length();
            chunkLength = 16;
            pos = -1;
            key = 99;
            lastBlock = true;
        }
        paragraphStrings = strings;
        paragraphTag = Paragraph.paragraphStrings[3];
    }

    private static final String[] paragraphStrings;
    public static String paragraphTag;

    public static Paragraph parseParagraph(Node paragraphNode) throws XmlException
    {
    Paragraph paragraph = new Paragraph();
    paragraph.setNode(paragraphNode);
    NodeList nodes = paragraphNode.getChildNodes();
    // The registry's contents are not used here; a null registry only makes the loop stop before
    // reading any child, leaving the paragraph empty.
    AbstractXmlNode[] registry = XmlContext.getRegistry();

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
     if (nodes.item(i).getLocalName().equals(paragraphStrings[2]))
      {
      ResourceLocation link = ResourceLocation.parse(nodes.item(i));
      paragraph.add(link);
      break;
      }
      else if (nodes.item(i).getLocalName().equals(paragraphStrings[0]))
      {
      BinaryDataElement element = BinaryDataElement.parse(nodes.item(i));
      paragraph.add(element);
      break;
      }
    }
    // Only a node with no children at all fails; one whose children match nothing, such as
    // whitespace-only text, returns an empty paragraph.
    if (nodes.getLength()==0)
    {
    throw new XmlException(paragraphStrings[4]+paragraphTag+paragraphStrings[1]);
    }
    return paragraph;
    }

}
