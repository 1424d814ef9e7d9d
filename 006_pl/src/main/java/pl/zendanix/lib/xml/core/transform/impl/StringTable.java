/*
 * Implements an XML Security transform that reads a text value from a child element of the
 * transform element. It sets the input's expansion flag when that value holds either of two marker
 * strings. It then attaches an ElementWrapper filter built from the element, its first child, the
 * text and a fresh XPathAPI, and flags the input as a node set. Messages, markers and the
 * algorithm URI come from the decoded table, and a separate static keys array is exposed through
 * setKeys and getKeys.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XMLUtils;

import pl.b.a.a.a.d.a.ElementWrapper;

/**
 * Finds a specific element below the input node, reads the text of its
 * first child and adds an {@link ElementWrapper} for it to the document.
 * The document is flagged when the text contains one of two markers.
 */
public class StringTable extends TransformSpi {

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput document, OutputStream out, Transform context)
            throws TransformationException {

        try {

            // Scans the children, starting at the first, for the first element in the XML
            // Signature namespace whose local name is entry 3; index 0 selects the first match.
            Element tableElement = XMLUtils.selectDsNode(context.getElement().getFirstChild(), strings[3], 0);
            if (tableElement == null) {
                throw new TransformationException(strings[4], new Object[]{strings[0], strings[5]});
            }
            Node valueNode = tableElement.getFirstChild();

            String table;

            table = XMLUtils.getStrFromNode(valueNode);
            boolean decode = containsMarker(table);

            document.setNeedsToBeExpanded(decode);

            // A DOMException thrown here is caught below and rethrown as a TransformationException
            // with entry 8 as its message.
            if (valueNode == null) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, strings[6]);
            }

            // A new XPathAPI is created on every call, so no XPath state is shared between
            // transforms.
            XPathAPI settings = XPathFactory.newInstance().newXPathAPI();
            ElementWrapper processed = new ElementWrapper(tableElement, valueNode, table, settings);

            document.addNodeFilter(processed);

            document.setNodeSet(true);

        } catch (DOMException ex) {
            throw new TransformationException(strings[8], ex);
        }

        return document;
    }

    /**
     * Returns true when entry 1 or entry 2 occurs anywhere in the text; the second search runs
     * only if the first fails.
     */
    private boolean containsMarker(String table) {

        if (table.indexOf(strings[1]) != -1)
            return true;

        return table.indexOf(strings[2]) != -1;
    }

    /**
     * Stores the given array itself, not a copy. getKeys returns that same reference, so changes
     * made through either method are seen by every caller.
     */
    public static void setKeys(String[] keys) {
        StringTable.keys = keys;
    }

    public static String[] getKeys() {
        return StringTable.keys;
    }

    public static final String tag;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[9];
        int decodedIndex = 0;
        String raw = "";
        int rawLen = raw.length();
        int chunkLen = '\b';
        // keys starts as a two-element array of nulls, assigned before any decoding runs.
        String[] initialKeys = new String[2];
        setKeys(initialKeys);
        int key = 48;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] decodeChars = raw.substring(pos, pos + chunkLen).toCharArray();
            for (int k = 0; k < decodeChars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                decodeChars[k] = (char) (decodeChars[k] ^ (key ^ mask));
            }
            decoded[decodedIndex++] = new String(decodeChars).intern();
            pos += chunkLen;
            if (pos < rawLen) {
                chunkLen = raw.charAt(pos);
                continue;
            }
            // Same two-block scheme as the first block; the two blocks together must yield exactly
            // nine entries.
            if (lastBlock) {
                break;
            }
            // continue with the second encoded block
            lastBlock = true;
            raw = "";
            rawLen = raw.length();
            chunkLen = ',';
            key = 17;
            pos = -1;
        }
        strings = decoded;
        tag = decoded[7];
    }

    private static String[] keys;
    private static final String[] strings;

    @Override
    protected String engineGetURI() {
        return tag;
    }
}
