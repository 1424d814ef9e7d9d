/*
 * Parses its own element type from a DOM node and holds the single static flag that the parse
 * methods of these element classes read, directly through isStrict or inverted through
 * checkStrict. The static block clears that flag and fills a string table whose entries supply the
 * expected local name, tagName and the error message. parse copies the first child's text, passed
 * through XmlSerializer, into the key only while the flag is unset, and signBytes hands the
 * tagName entry to the inherited detached signing.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * 以首个子节点的文本作为值的 XML 元素，同时保存全局的 strict 标志。
 */
public class TextElement extends BaseEngine {

    public static final String tagName;

    /**
     * Static, so one value is shared by every element class that reads it; it is cleared during
     * class initialisation and changed only through setStrict.
     */
    private static boolean strict;

    private static final String[] strings;

    static {
        // 解密类中使用的字符串表
        String[] decodedStrings = new String[3];
        int m = 0;
        String data = "";
        int l = data.length();
        // The flag is cleared before the table is built, so it starts unset as soon as the class
        // is loaded.
        setStrict(false);
        // Slices are read from the data in turn, each one's length being the char stored just
        // before it, with this literal as the first length.
        char c = '\u0012';
        int n = -1;
        while (true) {
            n++;
            char[] chars = data.substring(n, n + c).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // Each char is XORed with base 2 combined with a mask chosen by its position
                // modulo 7.
                chars[i] = (char) (chars[i] ^ (2 ^ mask));
                i++;
            } while (i < chars.length);
            decodedStrings[m++] = new String(chars).intern();
            n += c;
            if (n < l) {
                c = data.charAt(n);
            } else {
                break;
            }
        }
        strings = decodedStrings;
        tagName = strings[1];
    }

    @Override
    public byte[] signBytes(String cryptKey, String namespace, String prefix) {
        return signBytesDetached(cryptKey, strings[1], namespace, prefix);
    }

    public static TextElement parse(Node node, int index) throws XmlException {
        boolean strict;
        Object decoded;
        // True when the flag is unset; only then is the first child's text stored as the key.
        strict = checkStrict();
        String localName = node.getLocalName();
        // A local name other than the first table entry is rejected, with the third entry as the
        // exception message.
        if (!localName.equals(strings[0])) {
            throw new XmlException(strings[2]);
        } else {
            TextElement textElement = new TextElement();
            textElement.setNode(node);
            textElement.setIndex(index);
            Node node1 = node.getChildNodes().item(0);
            if (strict) {
                // No child, or a child whose value is null, gives an empty key rather than null.
                if (node1 == null) {
                    decoded = "";
                } else {
                    String s;
                    String value;
                    s = node1.getNodeValue();
                    if (strict) {
                        if (s == null) {
                            value = "";
                        } else {
                            value = XmlSerializer.passThrough(node1.getNodeValue());
                        }
                    } else {
                        value = s;
                    }
                    decoded = value;
                }
            } else {
                // With the flag set the element is returned with only node and index set, and
                // setKey is not called.
                return textElement;
            }

            textElement.setKey((String) decoded);
            return textElement;
        }

    }

    /**
     * Because the field is static, this changes the outcome of every later parse in all the
     * element classes that read it.
     */
    public static void setStrict(boolean value) {
        strict = value;
    }

    public static boolean isStrict() {
        return strict;
    }

    /**
     * 当 strict 标志未设置时返回 true。
     */
    public static boolean checkStrict() {
        // Inverts the flag: an unset flag returns true, a set flag returns false.
        boolean flag = TextElement.isStrict();
        if (flag) {
            return false;
        } else {
            return true;
        }
    }

}
