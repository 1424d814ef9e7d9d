/*
 * Holds up to three child objects (Issuer, CRLThisUpdate and CRLSerialNumber) and converts them to
 * and from XML. encodeXML appends each present child's encoded bytes after the element value and
 * closes with the tag name. decode fills at most one child from a DOM node. Both read
 * DataObject.probeFlag() once per call; with the flag clear only the this-update child is encoded
 * and no child is decoded.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CRL extends XmlBase {
    private static final String[] strings;
    public static final String tagName;

    private Issuer issuer;
    private CRLThisUpdate crlThisUpdate;
    private CRLSerialNumber crlSerialNumber;

    static {
        // Decodes the string table: each chunk is XOR-ed with its blob key and a 7-entry rolling mask
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 13;
        int position = -1;
        int key = 58;
        boolean secondBlob = false;
        // Each pass decodes one chunk, and the char just past it holds the next chunk's length,
        // which the position++ at the top skips. When the first blob runs out, the loop moves to
        // the second blob with chunk length 15 and key 4, and secondBlob ends the loop once that
        // one runs out too.
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = 15;
            position = -1;
            key = 4;
            secondBlob = true;
        }
        strings = decoded;
        // tagName is entry 3, the same entry encodeXML closes the element with.
        tagName = strings[3];
    }

    public Issuer getIssuer() {
        return this.issuer;
    }

    public CRL() {
    }

    public void setIssuer(Issuer issuer) {
        this.issuer = issuer;
    }

    public CRLSerialNumber getCrlSerialNumber() {
        return this.crlSerialNumber;
    }

    public CRLThisUpdate getCrlThisUpdate() {
        return this.crlThisUpdate;
    }

    public void setCrlSerialNumber(CRLSerialNumber crlSerialNumber) {
        this.crlSerialNumber = crlSerialNumber;
    }

    public void setCrlThisUpdate(CRLThisUpdate crlThisUpdate) {
        this.crlThisUpdate = crlThisUpdate;
    }

    public byte[] encodeXML(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        // The flag is read once, so both gated writes below see the same value.
        int flag = DataObject.probeFlag();
        writer.writeValue(strings[2], dirty);
        // Issuer and serial number are only written while the runtime flag is set
        if (flag != 0) {
            if (this.issuer != null) {
                writer.writeRawBytes(this.issuer.encodeXML(prefix + "", namespace));
            }
        }

        if (flag != 0) {
            if (this.crlSerialNumber != null) {
                writer.writeRawBytes(this.crlSerialNumber.encodeXML(prefix + "", namespace));
            }
        }

        // This child is written whenever it is present, whatever the flag; output order is issuer,
        // serial number, this-update.
        if (this.crlThisUpdate != null) {
            writer.writeRawBytes(this.crlThisUpdate.encodeXML(prefix + "", namespace));
        }

        writer.writeElement(strings[3]);
        return writer.toByteArray();
    }

    public static CRL decode(Node node) throws XmlException {
        CRL crl = new CRL();
        int flag = DataObject.probeFlag();
        // The node is attached before any check, though the object is discarded if the
        // empty-children check below throws.
        crl.setNode(node);
        NodeList childNodes = node.getChildNodes();

        if (flag != 0) {
            // Decoding stops after the first recognised child element
            for (int index = 0; index < childNodes.getLength(); index++) {
                String localName = childNodes.item(index).getLocalName();
                if (localName == null) {
                    continue;
                }

                if (localName.equals(strings[4])) {
                    CRLSerialNumber number = CRLSerialNumber.decode(childNodes.item(index));
                    crl.setCrlSerialNumber(number);
                    break;
                }

                if (childNodes.item(index).getLocalName().equals(strings[0])) {
                    CRLThisUpdate update = CRLThisUpdate.decode(childNodes.item(index));
                    crl.setCrlThisUpdate(update);
                    break;
                }

                if (childNodes.item(index).getLocalName().equals(strings[1])) {
                    Issuer issuer = Issuer.decode(childNodes.item(index));
                    crl.setIssuer(issuer);
                    break;
                }
            }
        }

        // This runs after the loop, so a node with no children is rejected whatever the flag. A
        // node with children but a clear flag comes back with only its node set.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[5]);
        }

        return crl;
    }
}
