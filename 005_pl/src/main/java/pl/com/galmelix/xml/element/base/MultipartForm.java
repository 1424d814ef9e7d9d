/*
 * Builds a form element from a DOM node by reading an optional name attribute and handing each
 * child element, chosen by local name, to the parser for a field header, a canonicalization footer
 * or one of two body types. toBytes writes the element back through the inherited serialize under
 * its own tag. Element and attribute names come from a table that the static initializer decodes
 * once. Parsing fails with an XmlException when the node has no child nodes at all.
 */
package pl.com.galmelix.xml.element.base;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.EncodedValue;
import pl.com.galmelix.xml.element2.Metadata;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

/**
 * Element encapsulates multipart form fields.
 */
public class MultipartForm extends BaseElement {

	/**
	 * Set from entry 6 of the decoded table during class initialization.
	 */
	public static final String                   CONTENT_TYPE;

    /** Array of strings necessary for element's parsing, writing and 
    execution. */
    private final static String[]                 names;

    // Decodes the packed string table.
    static {
        // Nine slots, filled in decoding order.
        final String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 2;
        int position = -1;
        int key = 114;
        boolean lastBlock = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                final int mask;
                // Case 5 and default share one mask, so offsets 5 and 6 of each seven-character
                // run use the same value.
                switch (j % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 57;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // The second block's first segment length is written as a character constant and used
            // as its numeric code.
            partLength = '/';
            position = -1;
            key = 59;
            lastBlock = true;
        }
        names = decoded;
        CONTENT_TYPE = names[6];
    }
    

    /**
     * {@inheritDoc}
     */
    public byte[] toBytes(final String indentation, final String prefix,
            final String postfix) {
        // Serialization is left to serialize in BaseElement, with entry 5 passed as the element's
        // tag.
        return serialize(indentation, names[5], prefix, postfix);
    }

    /**
     * Static factory method.
     */
    public static MultipartForm parse(final Node node, final int source)
            throws XmlException {
        final MultipartForm result = new MultipartForm();
        
        result.setNode(node);
        result.setIndex(source);

        final NamedNodeMap attr = node.getAttributes();
        // Holds only the latest Metadata child; the EncodedValue branch sets the body without
        // touching this variable.
        Metadata body = null;
        // The name at entry 2 is read only when the attribute at entry 0 is present.
        final Node flagAttr = attr.getNamedItem(names[0]);
        if (flagAttr != null) {
            result.setName(attr.getNamedItem(names[2]).getNodeValue());
        }
        
        final NodeList children = node.getChildNodes();

        // Children are visited in document order, so when several children match one branch, the
        // setter runs once for each of them and the last call comes from the last match; Metadata
        // and EncodedValue children both go through setBody.
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element children have a null local name and match no
            // branch.
            final String elementName = children.item(i).getLocalName();
            
            if ((elementName != null)
                    && elementName.equals(names[8])) {
                final MultipartField header = MultipartField.parse(children.item(i), source);
                result.setHeader(header);
            
            }
            else if ((elementName != null)
                    && elementName.equals(names[4])) {
                final CanonicalizationMethod footer = CanonicalizationMethod.parse(children.item(i));
                result.setFooter(footer);
            
            }
            else if ((elementName != null)
                    && elementName.equals(names[1])) {
                body = Metadata.parse(children.item(i), source);
                result.setBody(body);
   
            }
            else if ((elementName != null)
                    && elementName.equals(names[3])) {
                final EncodedValue bbody = EncodedValue.parse(children.item(i), source);
                result.setBody(bbody);
            }
        }

        // The length counts every child node, including whitespace text. For example, an empty
        // element has length 0 and throws, but a node whose only child is a newline has length 1
        // and returns a result with no header, footer or body set.
        if (children.getLength() == 0)
            throw new XmlException(names[7]);
        return result;
    }
}
