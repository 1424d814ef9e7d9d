package pl.dorroria.nodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import pl.com.galmelix.xml.XmlNodeBase;

public class NodeFilter extends ElementProxy implements TransformParam {
    public static final String typeA;
    public static final String typeB;
    public static final String typeC;
    public static final String nameAttr;
    public static final String valueAttr;
    private static final String[] strings;

    private NodeFilter() {
    }

    private NodeFilter(Document document, String value, String type) {
        super(document);
        setLocalAttribute(strings[13], type);
        appendSelf(createText(value));
    }

    private NodeFilter(Element e, String tagName) throws XMLSecurityException {
        super(e, tagName);
        XmlNodeBase[] cache = TokenList.getCache();
        String filterType = getLocalAttribute(strings[13]);
        int match = filterType.equals(strings[1]) ? 1 : 0;
        if (cache == null) {
            if (match != 0) {
                return;
            }
            match = filterType.equals(strings[11]) ? 1 : 0;
            if (match != 0) {
                return;
            }
            match = filterType.equals(strings[2]) ? 1 : 0;
            if (match != 0) {
                return;
            }
            match = 3;
        }

        Object[] args = new Object[match];
        args[0] = strings[13];
        args[1] = filterType;
        args[2] = strings[3];
        throw new XMLSecurityException(strings[8], args);
    }

    public static NodeFilter ofTypeA(Document document, String value) {
        return new NodeFilter(document, value, strings[5]);
    }

    public static NodeFilter ofTypeB(Document document, String value) {
        return new NodeFilter(document, value, strings[10]);
    }

    public static NodeFilter ofTypeC(Document document, String value) {
        return new NodeFilter(document, value, strings[14]);
    }

    public static NodeList buildNodes(Document document, String[][] data) {
        HelperNodeList list = new HelperNodeList();
        XmlNodeBase[] cache = TokenList.getCache();
        XMLUtils.addReturnToElement(document, list);

        for (int i = 0; i < data.length; ++i) {
            String filterType = data[i][0];
            String value = data[i][1];

            if (!filterType.equals(strings[1])) {
                if (cache != null || (!filterType.equals(strings[11]) && !filterType.equals(strings[2]))) {
                    throw new IllegalArgumentException(strings[12] + i + strings[15] + filterType + strings[9]);
                }
            }

            NodeFilter filter = new NodeFilter(document, value, filterType);
            list.appendChild(filter.getElement());
            XMLUtils.addReturnToElement(document, list);
            if (cache != null) {
                break;
            }
        }

        if (XmlNodeBase.getContext() == null) {
            TokenList.setCache(new XmlNodeBase[3]);
        }

        return list;
    }

    public static NodeFilter fromElement(Element e, String tagName) throws XMLSecurityException {
        return new NodeFilter(e, tagName);
    }

    public boolean isTypeA() {
        return getLocalAttribute(strings[6]).equals(strings[1]);
    }

    public boolean isTypeB() {
        return getLocalAttribute(strings[13]).equals(strings[11]);
    }

    public boolean isTypeC() {
        return getLocalAttribute(strings[13]).equals(strings[2]);
    }

    public String getText() {
        return getTextFromTextChild();
    }

    public Node firstTextNode() {
        XmlNodeBase[] cache = TokenList.getCache();
        Node node = getElement().getFirstChild();

        while (node != null) {
            if (cache != null) {
                break;
            }

            if (node.getNodeType() == 3) {
                return node;
            }

            node = node.getNextSibling();
        }

        return null;
    }

    @Override
    public final String getBaseNamespace() {
        return strings[0];
    }

    @Override
    public final String getBaseLocalName() {
        return strings[4];
    }

    static {
        // Decodes the string table: length-prefixed segments XOR-ed with a per-block key.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int length = data.length();
        char segmentLength = '\u0005';
        int position = -1;
        int key = 88;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            data = "";
            length = data.length();
            segmentLength = '\u0003';
            position = -1;
            key = 127;
            lastBlock = true;
        }

        strings = decoded;
        valueAttr = strings[16];
        nameAttr = strings[7];
        typeB = strings[11];
        typeA = strings[1];
        typeC = strings[2];
    }
}
