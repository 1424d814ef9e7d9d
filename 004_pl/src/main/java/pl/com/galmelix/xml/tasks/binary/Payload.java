/*
 * Represents an element that carries either an embedded Base64Attachment or a URI reference. parse
 * scans the DOM children and delegates the first matching one to Base64Attachment.parse or
 * URI.decode. encodeContent serializes whichever field is set and wraps it between a prefixed
 * start and the TAG_NAME tag. The static initializer fills a five-slot table of element names and
 * a message that both directions use.
 */
package pl.com.galmelix.xml.tasks.binary;

import pl.com.galmelix.xml.tasks.DataObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.URI;

public class Payload extends NodeHolder {
    /**
     * Public element name, taken from the same table slot that encodeContent writes last.
     */
    public static final String TAG_NAME;
    /**
     * parse sets at most one of content and uri, depending on which matching child comes first.
     */
    private Base64Attachment content = null;
    private URI uri = null;
    private static final String[] strings;

    // Decodes the string table, stored as two encoded parts, each split into length-prefixed blocks
    static {
        String[] result = new String[5];
        int index = 0;
        String remaining = "";
        int lenRemaining = remaining.length();

        int keyBlockLength = 17;
        int bytesProcessed = -1;
        int key = 85;
        boolean secondPart = false;

        // The walk goes through the first part in length-prefixed blocks, then switches to the
        // second part with a first block length of 12 and key 98. The break after the second part
        // ends the loop, so five blocks in total must fill result.
        while (true) {
            bytesProcessed++;
            String q = remaining.substring(bytesProcessed, bytesProcessed + keyBlockLength);
            char[] buffer = q.toCharArray();

            int i = 0;
            do {
                int keyVal;
                switch (i % 7) {
                    case 0: keyVal = 67; break;
                    case 1: keyVal = 116; break;
                    case 2: keyVal = 112; break;
                    case 3: keyVal = 34; break;
                    case 4: keyVal = 100; break;
                    case 5: keyVal = 49; break;
                    default: keyVal = 97; break;
                }
                // With key 85, position 0 XORs with 85 ^ 67 = 22, and keyVal repeats every seven
                // characters.
                buffer[i] = (char) (buffer[i] ^ (key ^ keyVal));
                i++;
            } while (i < buffer.length);

            result[index++] = new String(buffer).intern();

            if ((bytesProcessed += keyBlockLength) < lenRemaining) {
                // the next block's length is stored right before it
                keyBlockLength = remaining.charAt(bytesProcessed);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            remaining = "";
            lenRemaining = "".length();
            keyBlockLength = 12;
            bytesProcessed = -1;
            key = 98;
        }

        strings = result;
        TAG_NAME = strings[4];
    }

    public Base64Attachment getContent() {
        return this.content;
    }

    public void setContent(Base64Attachment content) {
        this.content = content;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] encodeContent(String indent, String charset) {
        DataObject.isEnabled();
        XmlWriter writer = new XmlWriter(indent, charset);
        // The start is written together with the inherited modified flag.
        writer.writePrefixed(strings[0], this.modified);
        // either the embedded content or the uri is written
        if (this.content != null) {
            writer.writeRawBytes(this.content.encodeXML(indent + "", charset));
        } else {
            writer.writeRawBytes(this.uri.encodeXML(indent + "", charset));
        }
        writer.writeOpenTag(strings[4]);
        return writer.getOutput();
    }

    public static Payload parse(Node node) throws XmlException {
        Payload result = new Payload();
        DataObject.isEnabled();
        result.setNode(node);
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            // Children whose local name is null, such as text nodes, are skipped.
            if (name == null) {
                continue;
            }
            // the first uri or content element found is taken
            if (name.equals(strings[2])) {
                URI uri = URI.decode(nl.item(i));
                result.setUri(uri);
                break;
            } else if (nl.item(i).getLocalName().equals(strings[3])) {
                Base64Attachment content = Base64Attachment.parse(nl.item(i));
                result.setContent(content);
                break;
            }
        }
        // This check counts every child, including text, so a node with only whitespace passes
        // with neither field set. Only a node with no children at all is rejected.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return result;
    }
}
