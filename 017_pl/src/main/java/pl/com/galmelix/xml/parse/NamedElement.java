package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;

/**
 * Element holding a single text value under a fixed tag, with helpers that
 * match strings case-insensitively against groups of known values.
 */
public class NamedElement extends AbstractValue {

    /** Tag of this element. */
    public static final String ELEMENT_TAG;

    /** Values accepted by isKnownTag. */
    public static final String KNOWN_TAG_1;
    public static final String KNOWN_TAG_2;
    public static final String KNOWN_TAG_3;
    public static final String KNOWN_TAG_4;
    public static final String KNOWN_TAG_5;
    public static final String KNOWN_TAG_6;
    public static final String KNOWN_TAG_7;
    public static final String KNOWN_TAG_8;
    public static final String KNOWN_TAG_9;
    public static final String KNOWN_TAG_10;
    public static final String KNOWN_TAG_11;
    public static final String KNOWN_TAG_12;

    /** Values accepted by isFirstPairTag. */
    public static final String FIRST_PAIR_TAG_1;
    public static final String FIRST_PAIR_TAG_2;

    /** Values accepted by isSecondPairTag. */
    public static final String SECOND_PAIR_TAG_1;
    public static final String SECOND_PAIR_TAG_2;

    /** Further values, not checked in this class. */
    public static final String OTHER_TAG_1;
    public static final String OTHER_TAG_2;
    public static final String OTHER_TAG_3;
    public static final String OTHER_TAG_4;
    public static final String OTHER_TAG_5;
    public static final String OTHER_TAG_6;
        
    private static final String ERROR_MESSAGE;
        
    static {
        ERROR_MESSAGE = decode("");
        FIRST_PAIR_TAG_1 = decode("");
        OTHER_TAG_6 = decode("");
        KNOWN_TAG_5 = decode("");
        OTHER_TAG_2 = decode("");
        OTHER_TAG_4 = decode("");
        ELEMENT_TAG = decode("");
        SECOND_PAIR_TAG_2 = decode("");
        KNOWN_TAG_3 = decode("");
        OTHER_TAG_5 = decode("");
        FIRST_PAIR_TAG_2 = decode("");
        KNOWN_TAG_8 = decode("");
        OTHER_TAG_3 = decode("");
        KNOWN_TAG_9 = decode("");
        KNOWN_TAG_10 = decode("");
        KNOWN_TAG_6 = decode("");
        KNOWN_TAG_1 = decode("");
        OTHER_TAG_1 = decode("");
        KNOWN_TAG_12 = decode("");
        KNOWN_TAG_11 = decode("");
        SECOND_PAIR_TAG_1 = decode("");
        KNOWN_TAG_4 = decode("");
        KNOWN_TAG_2 = decode("");
        KNOWN_TAG_7 = decode("");
    }

    /**
     * Restores a string from its encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Return something we can put into an Xml node.
     * 
     * @return the serialized element.
     */
    public byte[] toBytes(String prefix, String utf) {
        byte[] r;
        r = serialize(NamedElement.ELEMENT_TAG, prefix, utf);
        return r;
    }

    /**
     * The node that is passed is NOT an Xml Document. It is a node
     * matching the node for this kind of object.
     * 
     * @param node The node to parse into an object.
     * @return an initialized and populated object.
     * @exception Exception Thrown if the node does not have the tag of
     *                this element.
     */
    public static NamedElement parse(
        Node node)
    throws Exception {
        Node n;
        NamedElement e;
        if (!node.getLocalName().equals(NamedElement.ELEMENT_TAG)) {
            throw new Exception(ERROR_MESSAGE);
        }
        e = new NamedElement();
        e.setNode(node);
        n = node.getChildNodes().item(0);
        if (n == null) {
            e.setValue("");
            return e;
        }
        e.setValue(XmlUtil.passThrough(n.getNodeValue()));
        return e;
    }

    /** 
     * Method checks to see if the checked string IS on our list or NOT.
     * @param url the string we want to check.
     * @return true if it is on the list, false otherwise.
     */
    public static boolean isKnownTag(String url) {
        boolean r;
        r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_1);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_2);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_3);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_4);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_5);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_6);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_7);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_8);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_9);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_10);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_11);
        if (!r)
            r = url.equalsIgnoreCase(NamedElement.KNOWN_TAG_12);
        return r;
    }

    /**
     * Method checks to see if the string matches one of the first pair of values.
     * @param str string to check
     * @return true if we get one of the two, false if we get neither.
     */
    public static boolean isFirstPairTag(String str) {
        boolean c;
        c = str.equalsIgnoreCase(FIRST_PAIR_TAG_1);
        if (!c)
            c = str.equalsIgnoreCase(FIRST_PAIR_TAG_2);
        return c;
    }

    /**
     * Method checks to see if the string matches one of the second pair of values.
     * @param str string to check
     * @return true if we get one of the two, false if we get neither.
     */
    public static boolean isSecondPairTag(String str) {
        boolean c;
        c = str.equalsIgnoreCase(NamedElement.SECOND_PAIR_TAG_1);
        if (!c)
            c = str.equalsIgnoreCase(NamedElement.SECOND_PAIR_TAG_2);
        return c;
    }

}
