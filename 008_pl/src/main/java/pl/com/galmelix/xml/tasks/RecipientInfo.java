/*
 * Models an element holding an Issuer and a Serial, decoding them from a DOM node and encoding
 * them back through XmlWriter. Its strings come from a five-entry table decoded at class load from
 * two parts. decode reads DataObject.getStateFlag() and scans children only while that flag is
 * zero. encodeXML checks DataObject.getFlag() instead, so the two directions depend on different
 * flags.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfo
extends XmlBase {

    public static final String tagName;
    /**
     * Both children are optional: either may be null after decode, and encodeXML skips whichever
     * is null.
     */
    private Issuer issuer;
    private Serial serial;
    private static final String[] strings;

    // Decodes the class's string table from two encoded parts, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String[] parts = { "", "" };
        int[] partKeys = { 19, 70 };
        int[] mask = { 30, 22, 101, 74, 95, 14, 20 };
        for (int part = 0; part < parts.length; part++) {
            String encoded = parts[part];
            int encodedLength = encoded.length();
            // Each part begins with a fixed first chunk of 13 characters; later chunk lengths come
            // from the length characters inside the part.
            int chunkLength = 13;
            int pos = -1;
            while (true) {
                pos++;
                char[] cs = encoded.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    cs[index] = (char) (cs[index] ^ (partKeys[part] ^ mask[index % 7]));
                    index++;
                } while (index < cs.length);
                decoded[count++] = new String(cs).intern();
                if ((pos += chunkLength) >= encodedLength) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
            }
        }
        strings = decoded;
        tagName = strings[0];
    }

    public RecipientInfo() {
    }

    public Issuer getIssuer() {
        return this.issuer;
    }

    public void setIssuer(Issuer issuer) {
        this.issuer = issuer;
    }

    public Serial getSerial() {
        return this.serial;
    }

    public void setSerial(Serial serial) {
        this.serial = serial;
    }

    public static RecipientInfo decode(Node node) throws XmlException {
        int flag = DataObject.getStateFlag();
        RecipientInfo xml = new RecipientInfo();
        xml.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        // A nonzero state flag skips the scan, returning an object with neither child set.
        while (index < childNodes.getLength() && flag == 0) {
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
                index++;
                continue;
            }
            // The first Issuer or Serial child ends the scan.
            if (localName.equals(strings[1])) {
                Issuer issuer = Issuer.decode(childNodes.item(index));
                xml.setIssuer(issuer);
                // The loop stops at the first match, so an element holding both an Issuer and a
                // Serial keeps only whichever comes first, and the other stays null.
                break;
            }
            if (childNodes.item(index).getLocalName().equals(strings[2])) {
                Serial serial = Serial.decode(childNodes.item(index));
                xml.setSerial(serial);
                break;
            }
            index++;
        }
        // Checked after the scan, so an element with no child nodes throws even though nothing was
        // read.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return xml;
    }

    public byte[] encodeXML(String indent, String elementName) {
        XmlWriter writer = new XmlWriter(indent, elementName);
        // strings[3] is written with dirty before any child element.
        writer.writeValue(strings[3], dirty);
        // The Issuer is written only when DataObject.getFlag() is nonzero, while the Serial is
        // written whenever it is set.
        if (DataObject.getFlag() != 0) {
            if (this.issuer != null) {
                // Children get the same indent and elementName as this element; appending an empty
                // string leaves indent unchanged.
                writer.writeRawBytes(this.issuer.encodeXML(indent + "", elementName));
            }
        }
        if (this.serial != null) {
            writer.writeRawBytes(this.serial.encodeXML(indent + "", elementName));
        }
        // writeElement uses strings[0], the same entry as tagName, after both children are
        // written; toByteArray then returns the collected bytes.
        writer.writeElement(strings[0]);
        return writer.toByteArray();
    }
}
