package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * 以首个子节点的文本作为值的 XML 元素；strict 标志设置时不读取值。
 */
public class CdataElement extends BaseEngine {

    public static final String tagName;

    private static final String[] strings;

    static {
        // 解密类中使用的字符串表
        String[] decodedStrings = new String[3];
        int m = 0;
        String string = "";
        int limit = string.length();
        char c = '\u0004';
        int n = -1;
        while (true) {
            n = n + 1;
            char[] chars = string.substring(n, n + c).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (98 ^ mask));
                i++;
            } while (i < chars.length);
            decodedStrings[m++] = new String(chars).intern();
            n += c;
            if (n < limit) {
                c = string.charAt(n);
            } else {
                break;
            }
        }
        strings = decodedStrings;
        tagName = strings[0];
    }

    @Override
    public byte[] signBytes(String cryptKey, String namespace, String prefix) {
        return signBytesDetached(cryptKey, strings[1], namespace, prefix);
    }

    public static CdataElement parse(Node node, int index) throws XmlException {
        boolean strict = false;
        Object decoded;
        strict = TextElement.isStrict();
        String localName = node.getLocalName();
        if (!localName.equals(strings[0])) {
            throw new XmlException(strings[2]);
        } else {
            CdataElement cdataElement = new CdataElement();
            cdataElement.setNode(node);
            cdataElement.setIndex(index);
            Node node1 = node.getChildNodes().item(0);
            if (!strict) {
                if (node1 == null) {
                    decoded = "";
                } else {
                    String value;
                    String nodeValue = node1.getNodeValue();
                    if (!strict) {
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
                return cdataElement;
            }

            cdataElement.setKey((String) decoded);
            return cdataElement;
        }

    }
}
