/*
 * Implements a signature transform that finds a named child element inside the transform's own
 * element and installs a node filter built from that element and its first child's text.
 * enginePerformTransform drives the work: hasMarker decides whether the input must be expanded,
 * and an ElementWrapper filter receives a new XPathAPI. Every string constant comes from the
 * messages table that the static initializer fills, and messages[0] is also the URI returned by
 * engineGetURI.
 */
package pl.talrolor.xml.doc.core.writer.impl;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

import pl.b.a.a.a.d.a.ElementWrapper;

public class ElementWriter extends TransformSpi {
    
	public static final String NAME;

    /**
     * Static, so all instances and threads share one array; the static initializer resets it to
     * null, and only setIndexes changes it afterwards.
     */
    private static int[] indexes;
    
    /**
     * Holds nine strings: index 0 is the URI, 3 is the searched element name, 7 and 8 are the
     * markers used by hasMarker, and the rest are exception messages and arguments.
     */
    private static final String[] messages;

    @Override
    protected XMLSignatureInput enginePerformTransform(final XMLSignatureInput output,
                             final OutputStream stream,
                             final Transform request) throws TransformationException {
        try {

            final Node requestNode = request.getElement();
            // Scans the siblings that start at the first child of the transform element for an
            // element in the XML Signature namespace named messages[3]; index 0 takes the first
            // match, and null means no match.
            final Element element = XMLUtils.selectDsNode(requestNode.getFirstChild(), messages[3], 0);

            if (element != null) {
                // pierwsze dziecko znalezionego elementu
               Node  node = element.getFirstChild();
                final String text = XMLUtils.getStrFromNode(node);
                boolean hasY = hasMarker(text);

                output.setNeedsToBeExpanded(hasY);

                if (node == null) {
                    // element bez dzieci
                    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                    messages[1]);
                }

                final XPathAPI primaryBody = XPathFactory.newInstance().newXPathAPI();
                // A new XPathAPI is created on each call, so transforms share no XPath state.
                output.addNodeFilter(new ElementWrapper(element, node, text, primaryBody));

                // Marks the result as a node set; the caller gets back the same input object it
                // passed in.
                output.setNodeSet(true);

                return output;

            } else {
                // No matching element: fails with message key messages[4] and arguments
                // messages[2] and messages[6].
                throw new TransformationException(messages[4],
                		new Object[] {messages[2], messages[6]});
            }

        } catch (DOMException e) {
            // Also catches the DOMException thrown above for a childless element.
            throw new TransformationException(messages[5], e);
        }
    }

    /**
     * True if text contains messages[7] or messages[8]; the second search runs only when the first
     * one misses.
     */
    private boolean hasMarker(final String text) {
    	if (text.indexOf(messages[7]) != -1) {
    		return true;
    	}
    	return text.indexOf(messages[8]) != -1;
    }

    public static void setIndexes(final int[] indexes) {
        ElementWriter.indexes = indexes;
    }

    public static int[] getIndexes() {
        return indexes;
    }

    static {
        final String[] decoded = new String[9];
        int count = 0;
        // zaszyfrowane napisy: dwa bloki segmentów poprzedzonych swoją długością
        String data = "";
        int length = data.length();
        char segmentLength = ',';
        ElementWriter.setIndexes(null);
        int key = 85;
        boolean lastBlock = false;
        // Starts at -1 because the loop increments first, so the first segment begins at index 0
        // and takes its length from the char literal above.
        int position = -1;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int mask;
                // Each char is XORed with key XOR a mask picked by index mod 7, so the masks
                // repeat every seven chars; index 8, for example, uses the same mask as index 1,
                // which is 127.
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // Now points at the char that holds the next segment's length, or past the end once
            // the block is finished.
            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
            } else if (!lastBlock) {
                data = "";
                length = data.length();
                segmentLength = '\t';
                position = -1;
                key = 109;
                lastBlock = true;
            } else {
                break;
            }
        }
        messages = decoded;
        NAME = messages[0];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
