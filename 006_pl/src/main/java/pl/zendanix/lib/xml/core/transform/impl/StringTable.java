package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.zendanix.lib.xml.core.document.EncodedDocument;
import pl.zendanix.lib.xml.core.transform.BaseTransform;
import pl.zendanix.lib.xml.core.transform.TransformContext;
import pl.zendanix.lib.xml.core.transform.TransformException;
import pl.calnodor.escape.ConfigRegistry;
import pl.calnodor.escape.Settings;
import pl.calnodor.escape.XmlDocumentHelper;

/**
 * Finds a specific element below the input node, reads the text of its
 * first child and adds an {@link ElementSerializer} for it to the document.
 * The document is flagged when the text contains one of two markers.
 */
public class StringTable extends BaseTransform {

    @Override
    protected EncodedDocument process(EncodedDocument document, OutputStream out, TransformContext context)
            throws TransformException {

        try {

            Element tableElement = XmlDocumentHelper.findElement(context.getInput().getFirstChild(), strings[3], 0);
            if (tableElement == null) {
                throw new TransformException(strings[4], new Object[]{strings[0], strings[5]});
            }
            Node valueNode = tableElement.getFirstChild();

            String table;

            table = XmlDocumentHelper.getTextValue(valueNode);
            boolean decode = containsMarker(table);

            document.setFlag(decode);

            if (valueNode == null) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, strings[6]);
            }

            Settings settings = ConfigRegistry.getInstance().getSettings();
            ElementSerializer processed = new ElementSerializer(tableElement, valueNode, table, settings);

            document.addNode(processed);

            document.setComplete(true);

        } catch (DOMException ex) {
            throw new TransformException(strings[8], ex);
        }

        return document;
    }

    private boolean containsMarker(String table) {

        if (table.indexOf(strings[1]) != -1)
            return true;

        return table.indexOf(strings[2]) != -1;
    }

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

}
