/*
 * Creates and reads element proxies that carry a kind attribute, strings[11], plus a text child,
 * and builds node lists of them. The three for... factories and fromPairs create new elements
 * through the private document constructor, while wrap goes through the element constructor, which
 * checks the kind attribute against three allowed values. Every name and message comes from a
 * string table decoded once by the static block. fromPairs also touches state shared with
 * ClassNames: when NodeBase is not locked it replaces ClassNames' decode table.
 */
package pl.ralritia.xml.model.core.elements.text;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import pl.com.galmelix.xml.NodeBase;

public class XmlNodeFactory extends ElementProxy
implements TransformParam {

    private static final String[] strings;
    public static final String KEY_VALUE;
    public static final String KEY_LABEL;
    public static final String KEY_ID;
    public static final String KEY_NAME;
    public static final String KEY_TYPE;

    static {
        // Same scheme as ClassNames: entry chars are XORed with key ^ a mask chosen by index mod
        // 7, the length of each later entry is read from the data, and the second block restarts
        // with its own key and first length.
        String[] decoded = new String[17];
        int count = 0;
        // Two encoded blocks; every entry after the first one of a block is preceded by its length
        String data = "";
        int dataLength = "".length();
        int entryLength = 8;
        int position = -1;
        int key = 107;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            if (position < dataLength) {
                entryLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            entryLength = 9;
            position = -1;
            key = 2;
            secondBlock = true;
        }
        strings = decoded;
        KEY_VALUE = strings[13];
        KEY_LABEL = strings[5];
        KEY_ID = strings[1];
        KEY_NAME = strings[3];
        KEY_TYPE = strings[0];
    }

    private XmlNodeFactory() {
    }

    /**
     * The heading becomes the strings[11] attribute and value becomes the text child; nothing is
     * checked here, the three for... factories pass fixed entries and fromPairs validates first.
     */
    private XmlNodeFactory(Document dom, String value,
            String heading) {
        super(dom);
        setLocalAttribute(strings[11], heading);
        Text wrappedTextElement = createText(value);
        appendSelf(wrappedTextElement);
    }

    private XmlNodeFactory(Element e, String tagName) throws XMLSecurityException {
        super(e, tagName);

        // Only elements whose strings[11] attribute equals strings[3], strings[0] or strings[13]
        // are accepted; anything else raises XMLSecurityException with message key strings[4] and
        // the attribute name, the found value and strings[14] as arguments.
        String elementName = getLocalAttribute(strings[11]);
        if (!elementName.equals(strings[3])) {
            if (!elementName.equals(strings[0])) {
                if (!elementName.equals(strings[13])) {
                    throw new XMLSecurityException(
                            strings[4],
                            new Object[] {
                                    strings[11],
                                    elementName,
                                    strings[14] });
                }
            }
        }
    }

    public static XmlNodeFactory forLabel(Document document, String value) {
        return new XmlNodeFactory(document, value, strings[3]);
    }

    public static XmlNodeFactory forTitle(Document document, String value) {
        return new XmlNodeFactory(document, value, strings[0]);
    }

    public static XmlNodeFactory forHeading(Document document, String value) {
        return new XmlNodeFactory(document, value, strings[13]);
    }

    /**
     * Each row is {heading, value}; rows become elements in order, and XMLUtils.addReturnToElement
     * is called once before the first element and again after each one.
     */
    public static NodeList fromPairs(Document document, String[][] titleLabelPairs) {
        HelperNodeList tempNodeList = null;

        tempNodeList = new HelperNodeList();
        XMLUtils.addReturnToElement(document, tempNodeList);

        for (int i = 0; i < titleLabelPairs.length; i++) {
            String heading = titleLabelPairs[i][0];
            String value = titleLabelPairs[i][1];
            boolean headingValid = false;

            // Accepted headings are strings[15], strings[9] and strings[12], tried in turn; a null
            // heading throws NullPointerException here, and a row with fewer than two entries
            // fails above with ArrayIndexOutOfBoundsException.
            headingValid = heading.equals(strings[15]);

            if (!headingValid) {
                headingValid = heading.equals(strings[9]);
            }

            if (!headingValid) {
                headingValid = heading.equals(strings[12]);
            }
            if (!headingValid) {
                // Message names the row index and rejected heading, e.g. for row 2 it is
                // strings[6] + "2" + strings[7] + heading + strings[16].
                throw new IllegalArgumentException(
                        new StringBuilder(strings[6])
                        .append(i)
                        .append(strings[7])
                        .append(heading)
                        .append(strings[16])
                        .toString());
            }
            XmlNodeFactory node = new XmlNodeFactory(document, value, heading);
            Element htmlNode = node.getElement();
            tempNodeList.appendChild(htmlNode);
            XMLUtils.addReturnToElement(document, tempNodeList);
        }

        // Shared state: while NodeBase is unlocked, ClassNames gets a fresh non-null decode table,
        // keeping its guarded branches active.
        if (!NodeBase.isLocked()) {
            ClassNames.setDecodeTable(new int[1]);
        }

        return tempNodeList;
    }

    public static XmlNodeFactory wrap(Element ee, String tagName) throws XMLSecurityException {
        return new XmlNodeFactory(ee, tagName);
    }

    /**
     * Compares the strings[2] attribute, not the kind attribute, with strings[3].
     */
    public boolean isHidden() {
        return getLocalAttribute(strings[2]).equals(strings[3]);
    }

    /**
     * True for elements made by forTitle, which store strings[0] as the kind.
     */
    public boolean isRequired() {
        return getLocalAttribute(strings[11]).equals(strings[0]);
    }

    /**
     * True for elements made by forHeading, which store strings[13] as the kind.
     */
    public boolean isOptional() {
        return getLocalAttribute(strings[11]).equals(strings[13]);
    }

    public String getValue() {
        return getTextFromTextChild();
    }

    @Override
    public final String getBaseNamespace() {
        return strings[10];
    }

    @Override
    public final String getBaseLocalName() {
        return strings[8];
    }

    /**
     * Returns the first direct child of type TEXT_NODE, or null if there is none; CDATA sections,
     * which have their own node type, and text inside child elements are not returned.
     */
    public Node getFirstTextNode() {
        Element e = getElement();
        Node node = e.getFirstChild();

        while (node != null) {
            if (node.getNodeType() == Node.TEXT_NODE) {
                return node;
            }
            node = node.getNextSibling();
        }
        return null;
    }

}
