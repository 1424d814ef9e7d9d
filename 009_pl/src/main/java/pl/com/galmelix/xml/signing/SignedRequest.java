/*
 * Builds and reads a signed request element with an optional label attribute and signature,
 * header, payload and trailer children. sign drives an XmlWriter, writing the attribute and then
 * each child's serialized bytes in a fixed order. parse fills a new instance from a DOM node by
 * matching each child's local name against the string table and handing it to that child type's
 * parse. Both methods call FlowControl.flags() and touch the label and most children only when it
 * returns null. The static initializer fills the table, and DEFAULT_TAG from it, before either
 * method can run.
 */
package pl.com.galmelix.xml.signing;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.BaseElement;
import pl.com.galmelix.xml.elements.Section;
import pl.com.galmelix.xml.elements.Trailer3;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public class SignedRequest extends BaseElement {

    /**
     * Set at the end of the static initializer from strings[4], the same entry sign passes to
     * writeOpenTag last.
     */
    public static final String DEFAULT_TAG;

    private String label = null;
    private Signature signature = null;

    private Section2 payload = null;
    private Section header = null;

    public Section getHeader() {
        return header;
    }

    public void setHeader(Section header) {
        this.header = header;
    }


    public Section2 getPayload() {
        return payload;
    }

    public void setPayload(Section2 payload) {
        this.payload = payload;
    }

    public SignedRequest() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    /**
     * Child bytes follow the order signature, header, payload, trailer; the trailer is written
     * whether or not flags are set.
     */
    public byte[] sign(String version, String encoding) {
        XmlWriter xw = new XmlWriter(version, encoding);
        xw.writeIndented(strings[5]);
        int[] flags = FlowControl.flags();
        if (flags == null) {
            if (label != null)
                xw.writeAttribute(strings[1], label);
            xw.writeEmpty(valid);
            if (signature != null)
                xw.writeRawBytes(signature.serialize(version + "", encoding));
            if (header != null)
                xw.writeRawBytes(header.serialize(version + "", encoding));
            // Payload has no null check, so it must be set before sign is called.
            xw.writeRawBytes(payload.serialize(version + "", encoding));
        }
        if (trailer != null)
            xw.writeRawBytes(trailer.serialize(version + "", encoding));
        xw.writeOpenTag(strings[4]);
        byte[] data = xw.getOutput();
        // The trace runs only on the flagged path, after the output bytes are already taken.
        if (flags != null)
            AbstractXmlNode.trace("");
        return data;
    }

    public static SignedRequest parse(Node node) throws XmlException {
        SignedRequest ret = new SignedRequest();
        ret.setNode(node);
        int[] flags = FlowControl.flags();
        NamedNodeMap map = node.getAttributes();
        Node source = map.getNamedItem(strings[8]);
        if (flags == null) {
            if (source != null)
                ret.setLabel(map.getNamedItem(strings[1]).getNodeValue());
            // With no flags, source is reset to the element itself, so children are read from node
            // rather than from an attribute.
            source = node;
        }
        NodeList children = source.getChildNodes();

        // children are only read while no flags are set
        if (flags == null) {
            for (int i = 0; i < children.getLength(); ++i) {
                String name = children.item(i).getLocalName();
                if (name == null)
                    continue;
                // Each match replaces the field through its setter, so with duplicate child names
                // the last one wins.
                if (name.equals(strings[7])) {
                    Signature signature = Signature.parse(children.item(i));
                    ret.setSignature(signature);
                } else if (name.equals(strings[3])) {
                    Trailer3 trailer = Trailer3.parse(children.item(i));
                    ret.setTrailer(trailer);
                } else if (name.equals(strings[0])) {
                    Section2 payload = Section2.parse(children.item(i));
                    ret.setPayload(payload);
                } else if (name.equals(strings[2])) {
                    ret.setHeader(Section.parse(children.item(i)));
                }
            }
        }

        // The count includes text nodes, whose local names are null and are skipped above, so
        // whitespace alone is enough to pass this check.
        if (children.getLength() == 0)
            throw new XmlException(strings[6]);
        return ret;
    }

    private static final String[] strings;

    static {
        // entries are length-prefixed runs of masked chars, read from two blobs with their own keys
        String[] decoded = new String[9];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        int key = 109;
        boolean secondBlob = false;
        while (true) {
            offset++;
            // Each entry is the chunkLength chars after offset; the ++ at the loop top steps past
            // the length char.
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each char is XORed with key ^ mask, the mask cycling every 7 positions; position
                // 8 uses 61, so with key 109 the char is XORed with 80.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // If chars remain, the next char gives the next entry's length.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            // Once the second blob is used up the loop ends; otherwise decoding restarts on the
            // second blob with key 110.
            if (secondBlob)
                break;
            blob = "";
            blobLength = "".length();
            chunkLength = '\r';
            offset = -1;
            key = 110;
            secondBlob = true;
        }
        strings = decoded;
        DEFAULT_TAG = strings[4];
    }

    private static XmlException passThrough(XmlException e) {
        return e;
    }
}
