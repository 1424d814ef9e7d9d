/*
 * Builds a signature element from a DOM element. It checks the element's local name against an
 * entry in the names table and records the node and its index. While the shared array from
 * TextNodeParser.getStrings() is null, it may read a Qualifier from an attribute and stores the
 * element's first-child text, passed through XmlSerializer.passThrough, as the prefix. Once that
 * array is set, it calls XmlElement.token and XmlElement.register instead and leaves the prefix
 * empty. Tag, attribute and message strings all come from the static names table, which is filled
 * from two packed tables when the class loads.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Element read from a DOM node with an optional qualifier taken from the node's attributes.
 */
public class AttributeNodeParser extends AbstractSignatureElement {

    /**
     * Both constants are assigned at the end of the static block: tagName from names[0] and
     * attrName from names[2].
     */
    public static final String tagName;
    public static final String attrName;

    /**
     * Stays null unless parse finds the gating attribute on the element.
     */
    protected Qualifier qualifier;

    public AttributeNodeParser() {
    }


    /**
     * Throws XmlException with names[3] as the message unless the element's local name equals
     * names[1]; the given index is stored unchanged.
     */
    public static AttributeNodeParser parse(Node node, int index) throws XmlException {
        // A null array means the reading state set by TextNodeParser's static block;
        // ValueNodeParser.parse can later replace it with a non-null array.
        String[] fieldOffsets = TextNodeParser.getStrings();

        String ret = node.getLocalName();
        if (!ret.equals(names[1])) {
            throw new XmlException(names[3]);
        }

        AttributeNodeParser attrNode = new AttributeNodeParser();
        attrNode.setNode(node);
        attrNode.setIndex(index);

        NamedNodeMap nodeMap = node.getAttributes();
        // Only the presence of attribute names[4] matters here; the qualifier text itself is read
        // from attribute names[2].
        Node targetNode = nodeMap.getNamedItem(names[4]);

        if (fieldOffsets == null) {
            if (targetNode != null) {
                ret = nodeMap.getNamedItem(names[2]).getNodeValue();
                Qualifier qualifierVal = Qualifier.fromString(ret);
                attrNode.setQualifier(qualifierVal);
            }
            // In the reading state the text is always taken from the element itself, whatever the
            // attribute lookup returned.
            targetNode = node;
        }

        Node firstChild = targetNode.getChildNodes().item(0);

        if (fieldOffsets == null) {
            if (firstChild != null) {
                // For example, an element whose text is "abc" gets passThrough("abc") as its
                // prefix, and the method returns early.
                attrNode.setPrefix(XmlSerializer.passThrough(firstChild.getNodeValue()));
                return attrNode;
            }
        } else {
            boolean v3 = XmlElement.token();
            XmlElement.register(v3);
        }

        // Reached when the element has no first child or the shared array is set, so the prefix is
        // the empty string and never null.
        attrNode.setPrefix("");
        return attrNode;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Five entries filled by the static block; parse uses entry 1 as the expected name, 2 and 4 as
     * attribute names and 3 as the exception message.
     */
    private static final String[] names;
    static {
        String[] fieldOffsets = new String[5];
        int n = 0;

        // decodes the string table; each chunk is preceded by its length
        String packed = "";
        int length = "".length();
        char j = '\b';
        int i0 = -1;
        int k = 26;
        boolean secondPart = false;
        while (true) {
            i0++;
            // Each chunk is j characters long and starts just after its length character; i0++ at
            // the top of the loop skips that character.
            char[] c = packed.substring(i0, i0 + j).toCharArray();
            int k0 = 0;
            do {
                int mask;
                switch (k0 % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                // For each character, the mask cycles by position mod 7. With k = 26 at position
                // 0, the mask is 54 and the character is XORed with 26 ^ 54 = 44.
                c[k0] = (char) (c[k0] ^ (k ^ mask));
                k0++;
            } while (k0 < c.length);

            fieldOffsets[n++] = (new String(c)).intern();
            // If data remains, the character at the new i0 gives the next chunk's length.
            if ((i0 += j) < length) {
                j = packed.charAt(i0);
                continue;
            }
            if (secondPart)
                break;

            // the remaining entries come from a second table with its own seed
            packed = "";
            length = "".length();
            j = '%';
            i0 = -1;
            k = 10;
            secondPart = true;
        }

        names = fieldOffsets;
        attrName = names[2];
        tagName = names[0];
    }
}
