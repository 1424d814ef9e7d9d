/*
 * Creates and checks XML elements, again as Santuario ElementProxy transform parameters, each
 * holding a text value and a type attribute limited to three table values. The factory methods fix
 * the type of a single element, buildNodeList turns rows of type and value into a node list with
 * line breaks between them, and wrapElement checks the type of an existing element, throwing
 * XMLSecurityException when it is not allowed. Names, keys and messages come from a string table
 * decoded once in the static initializer. The class reads the shared array kept by TokenAttribute,
 * and buildNodeList may replace it, which changes later calls in both classes.
 */
package pl.zendato.xml.security.core.elements.params;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.XMLUtils;

import pl.com.galmelix.xml.XmlNodeBase;

public class XmlElementFactory extends ElementProxy implements TransformParam {

    /**
     * Table filled by the static initializer; the public constants and every attribute key, type
     * value and message below are indexes into it.
     */
    private static final String[] STRINGS;

    public static final String keyOne;
    public static final String keyTwo;
    public static final String keyThree;
    public static final String constantFour;
    public static final String constantFive;

    static {
        // Seventeen slots; every index used below must stay inside this size.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 21;
        int key = 51;
        boolean lastBlock = false;
        int pos = -1;

        // Each block is prefixed by its length; characters are unmasked with the block key and a seven-step pattern
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second source, decoded with its own key and starting length; lastBlock ends the loop
            // when it runs out.
            data = "";
            dataLength = data.length();
            partLength = 6;
            key = 74;
            pos = -1;
            lastBlock = true;
        }

        STRINGS = decoded;
        constantFour = STRINGS[4];
        keyTwo = STRINGS[14];
        keyThree = STRINGS[2];
        constantFive = STRINGS[13];
        keyOne = STRINGS[1];
    }

    /**
     * Only private constructors exist, so instances come from the static factory methods and
     * wrapElement.
     */
    private XmlElementFactory() { }

    /**
     * Writes type into the type attribute and name as a text child, so callers pass the element's
     * text value as name.
     */
    private XmlElementFactory(Document ownerDoc, String name, String type) {
        super(ownerDoc);
        setLocalAttribute(STRINGS[5], type);
        appendSelf(createText(name));
    }

    private XmlElementFactory(Element element, String action) throws XMLSecurityException {
        super(element, action);
        String attr = getLocalAttribute(STRINGS[5]);
        String[] splitChars = TokenAttribute.getDecodedStrings();
        // valid is 1 on a match, and each later check runs only after the earlier ones fail, so
        // any of the three types returns at once; a missing attribute reads as empty in DOM and
        // fails all three.
        int valid = attr.equals(STRINGS[1]) ? 1 : 0;
        if (splitChars == null) {
            if (valid != 0) {
                return;
            }
            valid = attr.equals(STRINGS[14]) ? 1 : 0;
        }
        if (splitChars == null) {
            if (valid != 0) {
                return;
            }
            valid = attr.equals(STRINGS[2]) ? 1 : 0;
        }
        if (splitChars == null) {
            if (valid != 0) {
                return;
            }
            // Nothing matched, so 3 becomes the size of the argument array, which holds the
            // attribute key, the rejected value and a third table entry for the exception message.
            valid = 3;
        }
        Object[] args = new Object[valid];
        args[0] = STRINGS[5];
        args[1] = attr;
        args[2] = STRINGS[3];
        throw new XMLSecurityException(STRINGS[0], args);
    }

    /**
     * Each factory fixes one of the three types that the wrapping constructor accepts, so
     * ofDefault, ofNamespace and ofLocal elements all pass wrapElement.
     */
    public static XmlElementFactory ofDefault(Document ownerDoc, String name) {
        return new XmlElementFactory(ownerDoc, name, STRINGS[1]);
    }

    public static XmlElementFactory ofNamespace(Document ownerDoc, String name) {
        return new XmlElementFactory(ownerDoc, name, STRINGS[14]);
    }

    public static XmlElementFactory ofLocal(Document ownerDoc, String name) {
        return new XmlElementFactory(ownerDoc, name, STRINGS[2]);
    }

    /**
     * Each row is {type, value}, and only its first two entries are read. When the library adds
     * line breaks, one goes first and one after each element, so n rows give 2n+1 nodes, e.g. two
     * rows give five.
     */
    public static NodeList buildNodeList(Document ownerDoc, String[][] elementSpecs) {
        String[] splitChars = TokenAttribute.getDecodedStrings();
        HelperNodeList nodeList = new HelperNodeList();
        XMLUtils.addReturnToElement(ownerDoc, nodeList);

        for (int i = 0; i < elementSpecs.length; i++) {
            String name = elementSpecs[i][0];
            String value = elementSpecs[i][1];

            boolean validType = name.equals(STRINGS[1]);
            if (splitChars == null && !validType) validType = name.equals(STRINGS[11]);
            if (splitChars == null && !validType) validType = name.equals(STRINGS[7]);
            // The first row with an unknown type stops the build, and its index appears in the
            // message, e.g. index 1 for the second row; no list is returned.
            if (!validType) throw new IllegalArgumentException(STRINGS[16] + i + STRINGS[9] + name + STRINGS[10]);

            XmlElementFactory element = new XmlElementFactory(ownerDoc, value, name);
            nodeList.appendChild(element.getElement());
            XMLUtils.addReturnToElement(ownerDoc, nodeList);
            if (splitChars != null) break;
        }

        // With a context set in XmlNodeBase, a four-slot array replaces the shared table, and
        // later calls in both classes then see it as non-null.
        if (XmlNodeBase.getContext() != null) TokenAttribute.setDecodedStrings(new String[4]);
        return nodeList;
    }

    public static XmlElementFactory wrapElement(Element element, String action) throws XMLSecurityException {
        return new XmlElementFactory(element, action);
    }

    /**
     * Compares a separate attribute, not the type, with a fixed table value.
     */
    public boolean isFlagged() {
        return getLocalAttribute(STRINGS[15]).equals(STRINGS[6]);
    }

    /**
     * Both checks compare the type attribute with the values the factories write, so ofNamespace
     * elements report secondary and ofLocal elements report tertiary.
     */
    public boolean isSecondary() {
        return getLocalAttribute(STRINGS[5]).equals(STRINGS[14]);
    }

    public boolean isTertiary() {
        return getLocalAttribute(STRINGS[5]).equals(STRINGS[2]);
    }

    /**
     * Reads back the text that the creating constructor appended.
     */
    public String getContent() {
        return getTextFromTextChild();
    }

    /**
     * Walks the children in order and returns the first plain text node, or null when there is
     * none; CDATA and comment nodes have other node types and are passed over.
     */
    public Node firstTextNode() {
        String[] splitChars = TokenAttribute.getDecodedStrings();
        Node node = getElement().getFirstChild();
        while (node != null) {
            if (splitChars != null) break;
            if (node.getNodeType() == Node.TEXT_NODE) return node;
            node = node.getNextSibling();
        }
        return null;
    }

    @Override
    public final String getBaseNamespace() {
        return STRINGS[8];
    }

    @Override
    public final String getBaseLocalName() {
        return STRINGS[12];
    }
}
