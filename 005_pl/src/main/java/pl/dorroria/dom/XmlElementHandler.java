package pl.dorroria.dom;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.dorroria.lib.core.engine.context.Context;
import pl.dorroria.lib.core.engine.stage.ProcessingException;
import pl.dorroria.lib.core.engine.stage.Request;
import pl.dorroria.lib.core.engine.stage.Stage;

public class XmlElementHandler
        extends Stage {
    public static final String nameKey;

    private static final String[] keys;

    static {
        // Decode the packed string table: each entry is prefixed by its length and XOR-masked.
        String[] values = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = ':';
        int pos = -1;
        int key = 79;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 117;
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
            chunkLength = '"';
            pos = -1;
            key = 31;
        }
        keys = values;
        nameKey = keys[1];
    }

    private static ProcessingException passThrough(ProcessingException exception) {
        return exception;
    }

    @Override
    protected Context process(Context context, OutputStream outputStream, Request request)
            throws ProcessingException {
        Node nod = _findMatchingElement(request.getNode());
        context.setNode(nod);
        context.setContent(new NodeWrapper(nod));
        return context;
    }

    // Walks up from the given node until an element with the expected namespace and local name is found.
    private static Node _findMatchingElement(Node node)
            throws ProcessingException {
        String[] flags = XmlSignatureHandler.getStrings();
        boolean found = false;
        while (node != null) {
            if (flags == null && node.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }
            Element element = (Element) node;
            if (flags != null) {
                break;
            }
            if (keys[2].equals(element.getNamespaceURI())
                    && element.getLocalName().equals(keys[3])) {
                found = true;
                break;
            }
            node = node.getParentNode();
        }
        try {
            if (!found) {
                throw new ProcessingException(keys[0]);
            }
            return node;
        } catch (ProcessingException ex) {
            throw passThrough(ex);
        }
    }
}
