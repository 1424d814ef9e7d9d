/*
 * Reads an element's child elements into signer, encryptor and payload slots and writes them back
 * out as bytes. parse fills the slots from a DOM node, the first two being inherited from
 * SignerBase, and encode emits them through an XmlWriter in a fixed order. Both methods take their
 * element names and error message from the names table, built once by the static initializer.
 * encode also checks StyleParser's shared context to decide whether to write the prefixed leading
 * entry.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.ChannelParser;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class Attachment extends SignerBase
{
    public static final String TAG;
    
    private static final String[] names;
    private ChannelParser payload = null;
    
    static {
        // Builds the six-entry names table from two source strings, and the segments read across
        // both passes must total exactly six or the store at decoded[count++] runs past the array.
        final String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int length = source.length();
        char segmentLength = '\f';
        int key = 39;
        boolean lastSource = false;
        int position = -1;
        while (true) {
            position++;
            // Each segment starts one character after the previous length character and runs
            // segmentLength characters.
            final char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            // the first character is decoded before the bound is checked
            do {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask cycles by position
                // modulo 7; with key 39, index 8 gives 8 % 7 = 1, mask 28, and 39 ^ 28 = 59.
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
            // The second source is read with key 93 and a first segment of 16, and the loop ends
            // once it is exhausted.
            if (lastSource) {
                break;
            }
            source = "";
            length = source.length();
            segmentLength = '\u0010';
            key = 93;
            position = -1;
            lastSource = true;
        }
        names = decoded;
        // TAG is the same name that encode writes last.
        TAG = Attachment.names[4];
    }
    
    public ChannelParser getPayload() {
        return this.payload;
    }
    
    public void setPayload(final ChannelParser payload) {
        this.payload = payload;
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        final String context = StyleParser.getContext();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        // With no shared context the prefixed entry is written, then the signer, or the encryptor
        // when no signer is set; with a context only the encryptor is written, so it must be set
        // then.
        if (context == null) {
            xmlWriter.writePrefixed(Attachment.names[3], valid);
            if (this.getSigner() != null) {
                xmlWriter.writeRawBytes(this.getSigner().serialize(String.valueOf(prefix), encoding));
            }
            else {
                xmlWriter.writeRawBytes(this.getEncryptor().loadBytes(String.valueOf(prefix), encoding));
            }
        }
        else {
            xmlWriter.writeRawBytes(this.getEncryptor().loadBytes(String.valueOf(prefix), encoding));
        }
        // The payload follows on both paths and must be non-null here.
        xmlWriter.writeRawBytes(this.payload.loadBytes(String.valueOf(prefix), encoding));
        xmlWriter.writeOpenTag(Attachment.names[4]);
        return xmlWriter.getOutput();
    }
    
    public static Attachment parse(final Node node) throws XmlException {
        final Attachment attachment = new Attachment();
        attachment.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final String localName = childNodes.item(i).getLocalName();
            // Text and other non-element children have a null local name under DOM and are
            // skipped.
            if (localName == null) {
                continue;
            }
            // Unrecognised elements are ignored, and a repeated element replaces the earlier one.
            if (localName.equals(Attachment.names[1])) {
                attachment.setEncryptor(ResourceElement.parseResource(childNodes.item(i)));
            }
            else if (localName.equals(Attachment.names[0])) {
                attachment.setSigner(BinaryResource.fromNode(childNodes.item(i)));
            }
            else if (localName.equals(Attachment.names[5])) {
                attachment.setPayload(ChannelParser.parseNode(childNodes.item(i)));
            }
        }
        // Only a node with no children at all is rejected; whitespace text alone passes and leaves
        // every slot null.
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(Attachment.names[2]);
        }
        return attachment;
    }
    
    private static XmlEngineException rethrow(final XmlEngineException ex) {
        return ex;
    }
}
