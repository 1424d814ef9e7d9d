/*
 * Wraps a DOM element that holds a type attribute and a text child as an XML Security ElementProxy
 * that can serve as a transform parameter. The factories build new elements in a Document with a
 * chosen type. fromElement wraps an existing element and checks its type. buildNodeList turns
 * type/value pairs into a node list, with a separator added after each element. The attribute
 * names and messages used here come from stringTable, filled once at class load. The shared static
 * context kept in TokenListAttribute narrows the checks and loops whenever it is non-null.
 */
package pl.talrolor.core.xml.dom.model.values;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;

public class XmlValueElement extends ElementProxy implements TransformParam {

    private static final String[] stringTable;

    public static final String valueType;

    public static final String alternateType;

    public static final String defaultValue;

    public static final String rootName;

    public static final String childName;

    private XmlValueElement() {
        super();
    }

    /**
     * The type attribute is set before the text is appended, and it is not checked here, so the
     * allowed types depend on the factories and buildNodeList.
     */
    private XmlValueElement(final Document document, final String value, final String valueType) {

        super(document);

        setLocalAttribute(stringTable[13], valueType);
        appendSelf(createText(value));
    }


    private XmlValueElement(final Element element, final String nodeName) throws XMLSecurityException {

        super(element, nodeName);

        final String context = TokenListAttribute.getCurrentContext();

        // The type is read from the wrapped element and compared against the accepted type strings
        // in the order shown below.
        final String type = getLocalAttribute(stringTable[13]);

        int n = type.equals(valueType) ? 1 : 0;

        // Przy ustawionym kontekście sprawdzany jest tylko pierwszy typ
        if (context == null) {
            // The constructor returns at the first match. If none of valueType, stringTable[14] or
            // defaultValue matches, n becomes 3 to size the exception arguments.
            if (n != 0) {
                return;
            }
            n = type.equals(stringTable[14]) ? 1 : 0;
            if (n != 0) {
                return;
            }
            n = type.equals(defaultValue) ? 1 : 0;
            if (n != 0) {
                return;
            }
            n = 3;
        }

        // This is reached when the context is null and no type matched, and also whenever the
        // context is set. The arguments are the attribute name, the type found and a further table
        // entry.
        final Object[] args = new Object[n];
        args[0] = stringTable[13];
        args[1] = type;
        args[2] = stringTable[11];
        throw new XMLSecurityException(stringTable[4], args);

    }

    public static XmlValueElement ofValueType(final Document document, final String value) {

        return new XmlValueElement(document, value, XmlValueElement.valueType);

    }

    public static XmlValueElement ofAltType(final Document document, final String value) {

        return new XmlValueElement(document, value, XmlValueElement.alternateType);

    }

    public static XmlValueElement ofDefault(final Document document, final String value) {

        // This factory takes its type from stringTable[9] rather than from any of the public type
        // constants.
        return new XmlValueElement(document, value, stringTable[9]);

    }

    /**
     * The separator from XMLUtils.addReturnToElement is added first and again after each element.
     * For example, two valid pairs produce separator, element, separator, element, separator.
     */
    public static NodeList buildNodeList(final Document document, final String[][] values) {

        final HelperNodeList nodeColl = new HelperNodeList();

        XMLUtils.addReturnToElement(document, nodeColl);

        final String context = TokenListAttribute.getCurrentContext();

        int index = 0;

        while (index < values.length) {

            // Each row is read as type at index 0 and value at index 1. A null type throws
            // NullPointerException at the equals call.
            final String type = values[index][0];

            final String value = values[index][1];

            boolean valid = type.equals(XmlValueElement.valueType);

            // When the context is set, only valueType is accepted. Otherwise alternateType and
            // defaultValue are tried as well.
            if (context == null && !valid) {

                valid = type.equals(XmlValueElement.alternateType);

                if (!valid) {

                    valid = type.equals(XmlValueElement.defaultValue);

                }

            }

            if (!valid) {

                // The message embeds the failing row index and its type. Rows before it have
                // already been appended to nodeColl.
                throw new IllegalArgumentException(stringTable[2] + index + stringTable[10] + type + stringTable[6]);

            }

            nodeColl.appendChild(new XmlValueElement(document, value, type).getElement());

            XMLUtils.addReturnToElement(document, nodeColl);

            index++;

            // When the context is set, at most one pair is processed.
            if (context != null) {
                break;
            }

        }

        // This sets the shared context when no base URI is set. From then on, every later call in
        // both classes takes its context branch.
        if (AbstractXmlNode.getBaseUri() == null) {

            TokenListAttribute.setCurrentContext("");

        }

        return nodeColl;
    }

    public static XmlValueElement fromElement(final Element element, final String nodeName) throws XMLSecurityException {

        return new XmlValueElement(element, nodeName);

    }

    public boolean isOptional() {

        return (getLocalAttribute(stringTable[16])).equals(stringTable[8]);

    }

    public boolean isAlternate() {
        return (getLocalAttribute(stringTable[13])).equals(alternateType);
    }

    public boolean isStrict() {
        return (getLocalAttribute(stringTable[13])).equals(defaultValue);
    }

    public String getValue() {
        return getTextFromTextChild();
    }

    /**
     * Returns the first text child, or null if there is none. While the context is set, it always
     * returns null.
     */
    public Node getTextNode() {

        final String context = TokenListAttribute.getCurrentContext();

        Node child = getElement().getFirstChild();

        while (child != null) {

            if (context != null) {
                break;
            }

            if (child.getNodeType() == Node.TEXT_NODE) {

                return child;
            }

            child = child.getNextSibling();
        }

        return null;
    }


    @Override
    public final String getBaseLocalName() {
        return stringTable[1];
    }

    @Override
    public final String getBaseNamespace() {
        return stringTable[0];
    }

    static {
        // The table has 17 slots. The second decode call continues at the index returned by the
        // first, and the public constants are aliases of table entries.
        final String[] table = new String[17];
        final int index = decodeStrings("", (char) 41, 96, table, 0);
        decodeStrings("", (char) 8, 45, table, index);
        stringTable = table;
        valueType = table[5];
        defaultValue = table[7];
        alternateType = table[15];
        childName = table[12];
        rootName = table[3];
    }

    // Dekoduje kolejne fragmenty źródła; długość następnego fragmentu zapisana jest w znaku po fragmencie
    private static int decodeStrings(final String source, char length, final int key, final String[] table, int index) {

        final int sourceLength = source.length();

        // Position starts at -1 and is incremented at the top of the loop. The first chunk
        // therefore begins at 0, and each later pass skips the character holding the next chunk's
        // length.
        int position = -1;

        while (true) {

            position++;

            final char[] chars = source.substring(position, position + length).toCharArray();

            int x = 0;

            do {

                int l;

                switch (x % 7) {

                    case 0:

                        l = 119;

                        break;

                    case 1:

                        l = 47;

                        break;

                    case 2:

                        l = 1;

                        break;

                    case 3:

                        l = 73;

                        break;

                    case 4:

                        l = 64;

                        break;

                    case 5:

                        l = 33;

                        break;

                    default:

                        l = 100;

                        break;

                }

                // Each character is XORed with key ^ l, where l cycles through seven constants by
                // position within the chunk. Applying the same XOR twice returns the input.
                chars[x] = (char) (chars[x] ^ (key ^ l));

                x++;

            } while (x < chars.length);

            table[index++] = new String(chars).intern();

            position += length;

            // Decoding stops once the position reaches the end of the source. The returned index
            // is the first unfilled slot, which the next call continues from.
            if (position >= sourceLength) {
                return index;
            }

            length = source.charAt(position);
        }
    }
}
