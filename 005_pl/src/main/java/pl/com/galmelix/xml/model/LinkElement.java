/*
 * Builds an element from a DOM node that may carry an attribute naming a LinkChild, with the first
 * child's text as the key. Its string table is filled in two passes over two data strings, and the
 * public tagName and attributeName constants point into that table. parse reads TextElement's
 * shared flag through checkStrict: when the flag is unset, the child and the key come from the
 * node itself; when it is set, both the key and a shared context in XmlNodeBase are set to empty
 * strings.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

/**
 * 带属性的 XML 元素：属性值给出 child，首个子节点的文本作为值。
 */
public class LinkElement extends BaseEngine {

    public static final String tagName;

    public static final String attributeName;

    private static final String[] strings;

    /**
     * Set only in parse, from the attribute, and left null when that attribute is absent.
     */
    protected LinkChild child;

    static {
        // 解密类中使用的字符串表，数据分为两段
        String[] stringsX = new String[5];
        // Each pass cuts its data into slices whose lengths are the chars stored between them,
        // starting from the literal below.
        int index = 0;
        String string = "";
        int stringLen = string.length();
        char sliceLength = '%';
        int n4 = -1;
        int xorBase = 108;
        // The first time the data runs out, the loop swaps in the second data string, slice length
        // 12 and base 55, and resets the position; secondPart makes the next exhaustion end the
        // loop, so the table holds the slices of both passes in order.
        boolean secondPart = false;
        while (true) {
            ++n4;
            char[] chars = string.substring(n4, n4 + sliceLength).toCharArray();
            int n2 = 0;
            do {
                int mask;
                switch (n2 % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                // Each char is XORed with the current pass's base combined with a mask chosen by
                // the char's position modulo 7.
                chars[n2] = (char) (chars[n2] ^ (xorBase ^ mask));
                ++n2;
            } while (n2 < chars.length);
            stringsX[index++] = new String(chars).intern();
            n4 += sliceLength;
            if (n4 < stringLen) {
                sliceLength = string.charAt(n4);
                continue;
            }
            if (secondPart) {
                break;
            }
            string = "";
            stringLen = string.length();
            sliceLength = '\f';
            n4 = -1;
            xorBase = 55;
            secondPart = true;
        }

        strings = stringsX;
        attributeName = stringsX[2];
        tagName = stringsX[4];
    }

    /**
     * 从节点解析出 LinkElement。
     *
     * @param node 要解析的元素节点
     * @param index 元素的序号
     * @return 解析出的元素
     * @throws XmlException 节点名称不匹配时
     */
    public static LinkElement parse(Node node, int index) throws XmlException {
        // True when the shared flag in TextElement is unset.
        boolean wait = TextElement.checkStrict();
        String localName = node.getLocalName();
        if (!localName.equals(strings[1])) {
            throw new XmlException(strings[0]);
        } else {
            LinkElement textElement = new LinkElement();
            textElement.setNode(node);
            textElement.setIndex(index);

            NamedNodeMap attrMap = node.getAttributes();
            // Presence is tested with the fourth table entry, while the value handed to
            // LinkChild.fromValue is read from the attribute named by the third entry,
            // attributeName.
            Node namedItem = attrMap.getNamedItem(strings[3]);
            Node source;
            if (wait) {
                if (namedItem != null) {
                    LinkChild operation = LinkChild.fromValue(attrMap.getNamedItem(strings[2]).getNodeValue());
                    textElement.setChild(operation);
                }
                // With the flag unset the text comes from the element itself; otherwise from the
                // looked-up attribute node.
                source = node;
            } else {
                source = namedItem;
            }
            Node node1 = source.getChildNodes().item(0);
            if (wait) {
                String value;
                // An element with no children gets an empty key instead of null.
                if (node1 == null) {
                    value = "";
                } else {
                    value = XmlSerializer.passThrough(node1.getNodeValue());
                }
                textElement.setKey(value);
            } else {
                // With the flag set, the shared context in XmlNodeBase is reset and the key
                // becomes an empty string, whatever the source node holds.
                XmlNodeBase.setContext("");
                textElement.setKey("");
            }

            return textElement;
        }

    }

    /**
     * Reads and writes the key field inherited from BaseEngine directly.
     */
    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public LinkChild getChild() {
        return this.child;
    }

    public void setChild(LinkChild child) {
        this.child = child;
    }

}
