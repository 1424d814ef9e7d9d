/*
 * Wraps either a header or an attachment read from a DOM element and writes it back out as bytes.
 * parse keeps whichever of the two it meets first among the children. encode writes the header
 * when one is set and there is no StyleParser context, and otherwise delegates to
 * Attachment.encode. Element names and the error message come from the names table, built once in
 * the static initializer, and NAME is the element that encode writes at the end.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends NodeBase
{
    public static final String NAME;
    
    private static final String[] names;
    private Envelope header = null;
    private Attachment attachment = null;
    
    static {
        // Builds the five-entry names table from two source strings, and the segments found across
        // both passes must total exactly five.
        final String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int length = source.length();
        char segmentLength = '\r';
        int key = 51;
        boolean lastSource = false;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            // the first character is decoded before the bound is checked
            do {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                // With key 51, index 2 takes mask 17, so the character is XORed by 51 ^ 17 = 34.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                // the next character holds the length of the following segment
                segmentLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            length = source.length();
            segmentLength = '\u0010';
            // The second source uses key 49 and starts with a 16-character segment.
            key = 49;
            position = -1;
            lastSource = true;
        }
        names = decoded;
        // NAME is the name encode writes last on every path.
        NAME = Envelope2.names[0];
    }
    
    public Envelope getHeader() {
        return this.header;
    }
    
    public void setHeader(final Envelope header) {
        this.header = header;
    }
    
    public Attachment getAttachment() {
        return this.attachment;
    }
    
    public void setAttachment(final Attachment attachment) {
        this.attachment = attachment;
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        final String context = StyleParser.getContext();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        // Without a shared context the prefixed entry is written, and a header that is present is
        // serialized and ends the output at once, so the attachment is not written.
        if (context == null) {
            xmlWriter.writePrefixed(Envelope2.names[4], valid);
            if (this.header != null) {
                xmlWriter.writeRawBytes(this.header.serialize(String.valueOf(prefix), encoding));
                if (context == null) {
                    xmlWriter.writeOpenTag(Envelope2.names[0]);
                    return xmlWriter.getOutput();
                }
            }
        }
        // Reached with a context, or with no header, and the attachment must be set here.
        xmlWriter.writeRawBytes(this.attachment.encode(String.valueOf(prefix), encoding));
        xmlWriter.writeOpenTag(Envelope2.names[0]);
        return xmlWriter.getOutput();
    }
    
    public static Envelope2 parse(final Node node) throws XmlException {
        final Envelope2 envelope2 = new Envelope2();
        envelope2.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        // only the first recognised child element is read
        for (int i = 0; i < childNodes.getLength(); i++) {
            final String localName = childNodes.item(i).getLocalName();
            // Text and other non-element children have a null local name and are passed over.
            if (localName == null) {
                continue;
            }
            if (localName.equals(Envelope2.names[1])) {
                envelope2.setHeader(Envelope.parse(childNodes.item(i)));
                break;
            }
            if (localName.equals(Envelope2.names[3])) {
                envelope2.setAttachment(Attachment.parse(childNodes.item(i)));
                break;
            }
        }
        // A node with no children at all is rejected, while children that match neither name leave
        // both fields null without error.
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(Envelope2.names[2]);
        }
        return envelope2;
    }
    
    private static XmlEngineException rethrow(final XmlEngineException ex) {
        return ex;
    }
}
