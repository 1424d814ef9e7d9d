/*
 * Models a basic OCSP response as an XML element holding one OCSPResponseData child. A string
 * table built once at class load supplies the closing tag name, the child's local name and the
 * error text. encodeXML writes this element's value, then the child's encoded bytes, then closes
 * with the tag name. decode rebuilds the object from a DOM node's children, gated by a runtime
 * flag from DataObject.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BasicOCSPResponse extends XmlBase {
    private static final String[] strings;
    public static final String tagName;

    private OCSPResponseData ocspResponseData;

    static {
        // Decodes the string table: each chunk is XOR-ed with its blob key and a 7-entry rolling mask
        String[] decoded = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 46;
        int position = -1;
        int key = 6;
        boolean secondBlob = false;
        // Chunks are read back to back: position starts at -1 and is bumped to 0, so the first
        // chunk is [0, 46). Position then lands on 46, the char there becomes the next chunk
        // length, and the next bump to 47 skips that length char.
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 103;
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
            chunkLength = 16;
            position = -1;
            key = 81;
            secondBlob = true;
        }
        strings = decoded;
        // tagName is entry 1, the same entry encodeXML closes the element with, so the two always
        // agree.
        tagName = strings[1];
    }

    public BasicOCSPResponse() {
    }

    public byte[] encodeXML(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        writer.writeValue(strings[3], dirty);
        // ocspResponseData must be set before encoding, since it is dereferenced without a null
        // check; its bytes sit between the value and the closing element.
        writer.writeRawBytes(this.ocspResponseData.encodeXML(prefix, namespace));
        writer.writeElement(strings[1]);
        return writer.toByteArray();
    }

    public static BasicOCSPResponse decode(Node node) throws XmlException {
        int flag = DataObject.getFlag();
        BasicOCSPResponse response = new BasicOCSPResponse();
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // A non-zero runtime flag leaves the response undecoded
        if (flag != 0) {
            return response;
        }
        // This runs only after the flag test, so an empty node is rejected only when decoding goes
        // ahead.
        if (length == 0) {
            throw new XmlException(strings[0]);
        }
        response.setNode(node);
        for (int index = 0; index < childNodes.getLength(); index++) {
            String localName = childNodes.item(index).getLocalName();
            // Text nodes report a null local name and are skipped. The first child matching entry
            // 2 is decoded and returned at once, so later matches are ignored, and a node with no
            // match yields a response whose data is null.
            if (localName != null && localName.equals(strings[2])) {
                OCSPResponseData data = OCSPResponseData.decode(childNodes.item(index));
                response.setOcspResponseData(data);
                return response;
            }
        }
        return response;
    }

    public OCSPResponseData getOcspResponseData() {
        return this.ocspResponseData;
    }

    public void setOcspResponseData(OCSPResponseData ocspResponseData) {
        this.ocspResponseData = ocspResponseData;
    }
}
