package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignedDataExport extends DataObject {

    public static final String encoding;
    private static final String[] elementNames;

    static {
        // Decodes the packed, XOR-masked element names: each chunk is prefixed by its length
        String[] names = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = '\u0003';
        int position = -1;
        int key = 34;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0010';
            position = -1;
            key = 57;
            secondPart = true;
        }
        elementNames = names;
        encoding = SignedDataExport.elementNames[3];
    }

    public byte[] encodeXML(final String prefix, final String encoding) {
        return encodeXML(SignedDataExport.elementNames[2], prefix, encoding);
    }

    public static SignedDataExport decode(final Node node) throws XmlException {
        final SignedDataExport signedDataExport = new SignedDataExport();
        signedDataExport.setNode(node);
        final boolean disabled = DataObject.isDisabled();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (disabled) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(SignedDataExport.elementNames[0])) {
                final URI uri = URI.decode(childNodes.item(i));
                signedDataExport.setURI(uri);
            } else if (localName.equals(SignedDataExport.elementNames[4])) {
                final Base64Binary binary = Base64Binary.decode(childNodes.item(i));
                signedDataExport.setBase64Binary(binary);
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(SignedDataExport.elementNames[1]);
        }
        return signedDataExport;
    }
}
