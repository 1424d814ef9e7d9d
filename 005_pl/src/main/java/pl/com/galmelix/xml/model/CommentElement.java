/*
 * Builds an element object from a DOM node whose local name matches an entry of a string table
 * filled once in the static block. parse asks TextElement.checkStrict whether to read the text;
 * only when that call returns true does it copy the first child's text, passed through
 * XmlSerializer, into the key. signBytes hands the table entry kept as tagName to the inherited
 * detached signing.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * 以首个子节点的文本作为值的 XML 元素。
 */
public class CommentElement extends BaseEngine {

    public static final String tagName;

    private static final String[] strings;

    static {
        // 解密类中使用的字符串表
        String[] decodedStrings = new String[3];
        // The table is filled slice by slice: each slice's length is the char stored just after
        // the previous slice, and the first length is the literal below.
        int m = 0;
        String str = "";
        int length = str.length();
        char chary = '\n';
        int n = -1;
        while (true) {
            n = n + 1;
            char[] chars = str.substring(n, n + chary).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                // Each char is XORed with base 83 combined with a mask picked by its position
                // modulo 7, so positions 0 and 7 share one mask.
                chars[i] = (char) (chars[i] ^ (83 ^ mask));
                i++;
            } while (i < chars.length);
            decodedStrings[m++] = new String(chars).intern();
            // n now points at the length char of the next slice; the loop's increment steps past
            // it before the next substring, and reaching the end of the data ends the loop.
            n += chary;
            if (n < length) {
                chary = str.charAt(n);
            } else {
                break;
            }
        }
        strings = decodedStrings;
        tagName = strings[2];
    }

    @Override
    public byte[] signBytes(String cryptKey, String namespace, String prefix) {
        return signBytesDetached(cryptKey, strings[2], namespace, prefix);
    }

    public static CommentElement parse(Node node, int index) throws XmlException {
        boolean strict = false;
        Object decoded;
        // checkStrict returns true when TextElement's shared flag is unset, so the text is read
        // only in that case.
        strict = TextElement.checkStrict();
        String localName = node.getLocalName();
        // A local name other than the first table entry is rejected, with the second entry as the
        // exception message.
        if (!localName.equals(strings[0])) {
            throw new XmlException(strings[1]);
        } else {
            CommentElement commentElement = new CommentElement();
            commentElement.setNode(node);
            commentElement.setIndex(index);
            Node node1 = node.getChildNodes().item(0);
            if (strict) {
                // A node with no children, or a first child whose value is null, yields an empty
                // key rather than null.
                if (node1 == null) {
                    decoded = "";
                } else {
                    String value;
                    String nodeValue = node1.getNodeValue();
                    if (strict) {
                        if (nodeValue == null) {
                            value = "";
                        } else {
                            value = XmlSerializer.passThrough(node1.getNodeValue());
                        }
                    } else {
                        value = nodeValue;
                    }
                    decoded = value;
                }
            } else {
                // With the shared flag set the element is returned with only node and index set;
                // setKey is not called.
                return commentElement;
            }

            commentElement.setKey((String) decoded);
            return commentElement;
        }
    }

}
