package pl.dorroria.dom;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;

import pl.b.a.a.a.d.a.ElementWrapper;

public class XmlSignatureHandler
        extends TransformSpi {
    public static final String isEnabled;

    private static String[] strings;

    private static final String[] messages;

    static {
        // Decode the packed string table: each entry is prefixed by its length and XOR-masked.
        String[] values = new String[9];
        int count = 0;
        setStrings((String[]) null);
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0005';
        int pos = -1;
        int key = 122;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0006';
            pos = -1;
            key = 114;
        }
        messages = values;
        isEnabled = messages[4];
    }

    @Override
    protected String engineGetURI() {
        return isEnabled;
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput context, OutputStream outputStream, Transform request)
            throws TransformationException {
        String[] flags = getStrings();

        try {
            Element element = XMLUtils.selectDsNode(request.getElement().getFirstChild(), messages[5], 0);
            Node node = element;
            if (flags == null) {
                if (element == null) {
                    throw new TransformationException(messages[1], new Object[]{messages[2], messages[6]});
                }
                node = element.getFirstChild();
            }
            String text = XMLUtils.getStrFromNode(node);
            try {
                context.setNeedsToBeExpanded(_containsFlag(text));
                if (node == null) {
                    throw new DOMException((short) 3, messages[3]);
                }
            } catch (DOMException ex) {
                throw passThrough(ex);
            }
            XPathAPI options = XPathFactory.newInstance().newXPathAPI();
            context.addNodeFilter(new ElementWrapper(element, node, text, options));
            context.setNodeSet(true);
            return context;
        } catch (DOMException ex) {
            throw new TransformationException(messages[0], ex);
        }
    }

    private static DOMException passThrough(DOMException exception) {
        return exception;
    }

    private boolean _containsFlag(String text) {
        String[] flags = getStrings();
        int index = text.indexOf(messages[8]);
        if (flags != null) {
            return (index & 1) != 0;
        }
        if (index != -1) {
            return true;
        }
        return text.indexOf(messages[7]) != -1;
    }

    public static void setStrings(String[] values) {
        strings = values;
    }

    public static String[] getStrings() {
        return strings;
    }
}
