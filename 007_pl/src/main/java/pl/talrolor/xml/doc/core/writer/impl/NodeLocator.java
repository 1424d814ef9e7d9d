package pl.talrolor.xml.doc.core.writer.impl;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.talrolor.xml.doc.core.output.Output;
import pl.talrolor.xml.doc.core.writer.BaseWriter;
import pl.talrolor.xml.doc.core.writer.WriteRequest;
import pl.talrolor.xml.doc.core.writer.WriterException;

/**
 * Wyszukuje wśród węzła żądania i jego przodków element o oczekiwanej przestrzeni
 * nazw i nazwie lokalnej, a następnie przekazuje go do wyniku.
 */
public class NodeLocator extends BaseWriter {
    public static final String NAME;
    private static final String[] labels;


    @Override
    protected Output writeTo(final Output output,
                             final OutputStream stream,
                             final WriteRequest request) throws WriterException {
        final Node node = findElement(request.getNode());

        output.setNode(node);
        output.setContent(new NodeWrapper(node));

        return output;
    }

    private static Node findElement(final Node node) throws WriterException {
        Node   parentNode  = node;
        boolean foundNode   = false;

        // idąc w górę drzewa aż do dokumentu, szukamy elementu o oczekiwanej
        // przestrzeni nazw i nazwie lokalnej
        while (parentNode != null) {

            if (parentNode.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }

            final Element e = (Element) parentNode;

            if (labels[3].equals(e.getNamespaceURI())
                    && e.getLocalName().equals(labels[2])) {
                foundNode = true;
                break;
            }

            parentNode = parentNode.getParentNode();
        }

        if (!foundNode) {
            throw new WriterException(labels[0]);
        }

        return parentNode;
    }
    static {
        final String[] decoded = new String[4];
        int count = 0;
        // zaszyfrowane napisy: dwa bloki segmentów poprzedzonych swoją długością
        String data = "";
        int length = data.length();
        char segmentLength = ':';
        int key = 62;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
            } else if (!lastBlock) {
                data = "";
                length = data.length();
                segmentLength = '\t';
                position = -1;
                key = 36;
                lastBlock = true;
            } else {
                break;
            }
        }
        labels = decoded;
        NAME = labels[1];
    }
}
