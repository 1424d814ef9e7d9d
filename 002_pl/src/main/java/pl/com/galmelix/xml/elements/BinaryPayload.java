package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Payload element carrying binary data encoded as Base64 text.
 */
public class BinaryPayload extends PayloadBase {

    private byte[] binaryValue = null;
    private String typeAttribute = null;
    private URI uri = null;
    private final static String[] STRINGS;

    /**
     * Initializes the static tables
     */
    static {
        final String[] result = new String[7];
        int resultsIterator = 0;
        final String[] sources = {"", ""};
        final int[] keys = {53, 81};
        final char[] firstChunks = {')', '\u0003'};
        for (int part = 0; part < sources.length; part++) {
            final String str = sources[part];
            final int length = str.length();
            final int key = keys[part];
            int chunk = firstChunks[part];
            int i = -1;
            while (true) {
                i++;
                final char[] charArray = str.substring(i, i + chunk)
                        .toCharArray();
                int j = 0;
                // each character is XOR-ed with a position-dependent mask
                do {
                    final char c = charArray[j];
                    final char result2;
                    switch (j % 7) {
                        case 0:
                            result2 = (char) 97;
                            break;
                        case 1:
                            result2 = (char) 116;
                            break;
                        case 2:
                            result2 = (char) 5;
                            break;
                        case 3:
                            result2 = (char) 99;
                            break;
                        case 4:
                            result2 = (char) 44;
                            break;
                        case 5:
                            result2 = (char) 79;
                            break;
                        default:
                            result2 = (char) 51;
                            break;
                    }
                    charArray[j] = (char) (c ^ (key ^ result2));
                    j++;
                } while (j < charArray.length);
                result[resultsIterator++] = new String(charArray).intern();

                if ((i += chunk) >= length) {
                    break;
                }
                chunk = str.charAt(i);
            }
        }
        STRINGS = result;
    }

    @Override
    public byte[] buildPayload(final String prefix, final String encoding) {
        final int[] flowFlags = ControlFlags.get();
        try {
            final XmlWriter writer = new XmlWriter(prefix, encoding);
            writer.writeIndented(STRINGS[4]);
            if (flowFlags == null) {
                if (typeAttribute != null) {
                    writer.writeAttribute(STRINGS[1], typeAttribute);
                }
                if (uri != null) {
                    writer.writeAttribute(STRINGS[6], new File(uri.getPath()).getName());
                }
                writer.writeBlankLine(valid);
            }
            if (flowFlags == null && binaryValue != null) {
                writer.writeRaw(new PublicProvider().binToB64(binaryValue));
            } else if (prefix != null) {
                writer.writeBytes(this.prefix.getBytes(encoding));
            }
            writer.writeOpenTag(STRINGS[4]);
            return writer.getOutput();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public BinaryPayload(byte[] binaryValue) {
        this.binaryValue = binaryValue;
    }

    public BinaryPayload() {}

    public String getTextValue() {
        try {
            return new PublicProvider().binToB64(binaryValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public byte[] getBinaryValue() {
        final int[] flowFlags = ControlFlags.get();
        if (flowFlags != null || binaryValue != null) {
            return binaryValue;
        }
        // fall back to the Base64 text held by the base element
        final String text = super.getPrefix();
        if (!StringUtil.isEmpty(text)) {
            try {
                return new PublicProvider().b64ToBin(text);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void setBinaryValue(byte[] binaryValue) {
        this.binaryValue = binaryValue;
    }

    public static BinaryPayload fromNode(Node node) throws XmlException {
        final int[] flowFlags = ControlFlags.get();
        try {
            if (node.getLocalName().equals(STRINGS[3])) {
                final BinaryPayload payload = new BinaryPayload();
                payload.setNode(node);
                final NamedNodeMap attributes = node.getAttributes();
                try {
                    Node uriNode = attributes.getNamedItem(STRINGS[5]);
                    if (flowFlags != null || uriNode != null) {
                        if (flowFlags == null) {
                            uriNode = attributes.getNamedItem(STRINGS[6]);
                        }
                        final String nodeValue = uriNode.getNodeValue();
                        if (!StringUtil.isEmpty(nodeValue)) {
                            payload.setUri(new URI(nodeValue));
                        }
                    }
                } catch (URISyntaxException e) {
                    throw new XmlException(e.getMessage(), e);
                }
                Node source = attributes.getNamedItem(STRINGS[2]);
                if (flowFlags == null) {
                    if (source != null) {
                        payload.setTypeAttribute(attributes.getNamedItem(STRINGS[1]).getNodeValue());
                    }
                    source = node;
                }
                final Node textNode = source.getChildNodes().item(0);
                if (flowFlags == null && textNode != null) {
                    payload.setBinaryValue(new PublicProvider().b64ToBin(textNode.getNodeValue()));
                    return payload;
                }
                payload.setPrefix("");
                return payload;
            }
            throw new XmlException(STRINGS[0]);
        } catch (Exception e) {
            throw new XmlException(e.getMessage());
        }
    }

    public String getTypeAttribute() {
        return typeAttribute;
    }

    public void setTypeAttribute(String typeAttribute) {
        this.typeAttribute = typeAttribute;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }
}
