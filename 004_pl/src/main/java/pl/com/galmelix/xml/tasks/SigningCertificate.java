/*
 * Maps a signing certificate between XML and an object. A static block rebuilds the element and
 * attribute names when the class loads. encodeXML serializes under one of those names through the
 * inherited encoder, and decode walks a DOM node's children, passing each recognized element to
 * its own type's decode and storing the result. The public namespace constant is the first decoded
 * name, so it is set only after the static block has run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SigningCertificate extends AbstractCertificateType {

    public static final String namespace;
    /**
     * Holds the eleven decoded names, which decode and encodeXML pick by index, so the order in
     * which the decoder fills this array must stay fixed.
     */
    private static final String[] elementNames;

    static {
        // Decodes the packed, XOR-masked element names: each chunk is prefixed by its length
        String[] names = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk only; each later chunk length is read from the character just
        // after the previous chunk.
        int chunkLength = '\u0012';
        int position = -1;
        int key = 74;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // Each character is XORed with the current key combined with one of seven masks
                // chosen by its index, so the mask pattern repeats every seven characters within a
                // chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first string is used up, the loop resets position and switches to the
            // second string with key 126; after that second string is used up it stops.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0012';
            position = -1;
            key = 126;
            secondPart = true;
        }
        elementNames = names;
        namespace = SigningCertificate.elementNames[0];
    }

    public byte[] encodeXML(final String prefix, final String encoding) {
        // Supplies the element name as the first argument to the inherited three-argument
        // encodeXML, passing prefix and encoding through unchanged.
        return encodeXML(SigningCertificate.elementNames[9], prefix, encoding);
    }

    public static SigningCertificate decode(final Node node) throws XmlException {
        final SigningCertificate signingCertificate = new SigningCertificate();
        // Read once, so both the parent choice and the loop below see the same flag.
        final boolean disabled = DataObject.isDisabled();
        signingCertificate.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(SigningCertificate.elementNames[7]);
        final Node parent;
        // When disabled, the attribute node becomes the parent, and the loop exits before reading
        // any child.
        if (disabled) {
            parent = namedItem;
        } else {
            if (namedItem != null) {
                // Only the presence of the attribute at index 7 is tested; the value stored comes
                // from the attribute at index 3.
                signingCertificate.setCertificateType(attributes.getNamedItem(SigningCertificate.elementNames[3]).getNodeValue());
            }
            parent = node;
        }
        final NodeList list = parent.getChildNodes();
        for (int j = 0; j < list.getLength(); j++) {
            if (disabled) {
                break;
            }
            final String localName = list.item(j).getLocalName();
            // Text, comment and other non-element nodes have no local name and are skipped.
            if (localName == null) {
                continue;
            }
            // Matching uses the local name only, so any namespace prefix is accepted; unmatched
            // elements are ignored, and a repeated element is decoded and set again.
            if (localName.equals(SigningCertificate.elementNames[6])) {
                final Subject decode = Subject.decode(list.item(j));
                signingCertificate.setSubject(decode);
            } else if (localName.equals(SigningCertificate.elementNames[2])) {
                signingCertificate.setIssuer(Issuer.decode(list.item(j)));
            } else if (localName.equals(SigningCertificate.elementNames[10])) {
                signingCertificate.setSerial(Serial.decode(list.item(j)));
            } else if (localName.equals(SigningCertificate.elementNames[8])) {
                signingCertificate.setValidFrom(ValidFrom.decode(list.item(j)));
            } else if (localName.equals(SigningCertificate.elementNames[1])) {
                signingCertificate.setValidTo(ValidTo.decode(list.item(j)));
            } else if (localName.equals(SigningCertificate.elementNames[5])) {
                signingCertificate.setBase64Binary(Base64Binary.decode(list.item(j)));
            }
        }
        // Counts every child node, whitespace text included, so only a node with no children at
        // all is rejected, and only after the loop has run.
        if (list.getLength() == 0) {
            throw new XmlException(SigningCertificate.elementNames[4]);
        }
        return signingCertificate;
    }
}
