/*
 * Models an XML element whose text is the Base64 form of a byte array, with optional name and
 * location attributes. fromNode reads such an element from a DOM node into the data, name and
 * location fields, and serialize writes those fields back through an XmlWriter. Whether SignerBase
 * reports a session key changes which fields each method reads, so results depend on that shared
 * state. Element and attribute names come from labels2, which the static initializer fills before
 * any method runs.
 */
package pl.com.galmelix.xml.element2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class BinaryResource extends BaseResource {

    /**
     * Raw bytes. When this is null, getData falls back to decoding the string value held by the
     * superclass.
     */
    private byte[] data = null;

    private String name = null;

    /**
     * Only the last path segment is written out, so a location of file:/tmp/a/b.xml serializes as
     * b.xml.
     */
    private URI location = null;

    /**
     * Filled in two passes by the static block. fromNode and serialize index into it for the
     * element name, the attribute names and the error message.
     */
    private static final String[] labels2;

    @Override
    public byte[] serialize(final String charset,
            final String encoding) {
        // Read once per call, so every branch below sees the same setting.
        String sessionKey = SignerBase.getSessionKey();
        try {
            XmlWriter builder = new XmlWriter(charset, encoding);
            builder.writeIndented(labels2[5]);
            // The name and the location's file name are written as attributes only when no session
            // key is set.
            if (sessionKey == null) {
                if (this.name != null) {
                    builder.writeAttribute(labels2[2], this.name);
                }
                if (this.location != null) {
                    builder.writeAttribute(labels2[4],
                            new File(this.location.getPath()).getName());
                }
                builder.writeBlankLine(dirty);
            }
            // Data takes precedence over the inherited string value. With a session key set, only
            // that value is written, as bytes in the given encoding.
            if (sessionKey == null && this.data != null) {
                builder.writeEscaped(new PublicProvider().binToB64(
                        this.data));
            } else if (this.value != null) {
                builder.writeBytes(this.value.getBytes(encoding));
            }
            builder.writeOpenTag(labels2[0]);
            return builder.getOutput();
        } catch (Exception ex) {
            // Any failure, including an unsupported encoding in getBytes, is printed. The method
            // then returns an empty array, so an empty result is how a failure shows to the
            // caller.
            ex.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Creates a new instance of BinaryResource.
     * @param data
     */
    public BinaryResource(final byte[] data) {
        this.data = data;
    }

    /**
     * Creates a new instance of BinaryResource.
     */
    public BinaryResource() {
        super();
    }

    @Override
    public String getValue() {
        try {
            return new PublicProvider().binToB64(this.data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Zwraca dane; gdy ich brak, dekoduje je z wartości Base64.
     */
    public byte[] getData() {
        String sessionKey = SignerBase.getSessionKey();
        if (sessionKey != null) {
            return this.data;
        }
        if (this.data == null) {
            // Calls super.getValue() rather than getValue(), because the override here encodes the
            // data field, which is null at this point.
            String value = super.getValue();
            if (!StringUtils.isEmpty(value)) {
                try {
                    // The decoded bytes are returned but not stored, so each call decodes again.
                    // If decoding throws, the trace is printed and the method falls through to
                    // return the still-null field.
                    return new PublicProvider().b64ToBin(value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                return null;
            }
        }
        return this.data;
    }

    /**
     * Ustawia dane.
     * @param data
     */
    public void setData(final byte[] data) {
        this.data = data;
    }

    /**
     * Accepts only a node whose local name matches labels2[0]; any other node fails with the
     * message in labels2[3].
     */
    public static BinaryResource fromNode(final Node node)
            throws XmlEngineException {
        String sessionKey = SignerBase.getSessionKey();
        try {
            // A node without a local name makes this call throw, and the outer catch turns that
            // into an XmlEngineException.
            if (node.getLocalName().equals(labels2[0])) {
                BinaryResource resource = new BinaryResource();
                resource.setNode(node);
                NamedNodeMap attributes = node.getAttributes();
                Node namedItem = attributes.getNamedItem(labels2[1]);
                if (sessionKey != null) {
                    // with the flag set only the first attribute's child is looked up
                    namedItem.getChildNodes().item(0);
                    resource.setValue("");
                    return resource;
                }
                if (namedItem != null) {
                    try {
                        String nodeValue = attributes.getNamedItem(
                                labels2[1]).getNodeValue();
                        if (!StringUtils.isEmpty(nodeValue)) {
                            // A blank attribute leaves the location null. A malformed one is
                            // wrapped with its cause, but the outer catch wraps it again with the
                            // message alone.
                            URI location = new URI(nodeValue);
                            resource.setLocation(location);
                        }
                    } catch (URISyntaxException ex) {
                        throw new XmlEngineException(ex.getMessage(), ex);
                    }
                }
                namedItem = attributes.getNamedItem(labels2[6]);
                if (namedItem != null) {
                    resource.setName(attributes.getNamedItem(labels2[6])
                            .getNodeValue());
                }
                // Only the first child node is taken as the Base64 text. An element with no
                // children gets an empty value instead of data.
                Node firstChild = node.getChildNodes().item(0);
                if (firstChild != null) {
                    byte[] data = new PublicProvider()
                            .b64ToBin(firstChild.getNodeValue());
                    resource.setData(data);
                } else {
                    resource.setValue("");
                }
                return resource;
            } else {
                throw new XmlEngineException(labels2[3]);
            }
        } catch (Exception ex) {
            // Every failure, including the name mismatch thrown above, is wrapped again with only
            // its message, so the original cause is not kept.
            throw new XmlEngineException(ex.getMessage());
        }
    }

    /**
     * Zwraca nazwę elementu.
     */
    public String getName2() {
        return this.name;
    }

    /**
     * Ustawia nazwe elementu.
     * @param name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Zwraca adres elementu.
     */
    public URI getLocation() {
        return this.location;
    }

    /**
     * Ustawia adres elementu.
     * @param location
     */
    public void setLocation(final URI location) {
        this.location = location;
    }

    // Decodes the packed label strings.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int length = "".length();
        int segmentLength = 12;
        // The first pass XORs each character with 38 combined with the index-based mask. The
        // second pass uses 109, and its strings follow the first pass's in the same array.
        int key = 38;
        int pos = -1;
        boolean secondPass = false;
        while (true) {
            pos++;
            char[] word = packed.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0 :
                        mask = 121;
                        break;
                    case 1 :
                        mask = 100;
                        break;
                    case 2 :
                        mask = 20;
                        break;
                    case 3 :
                        mask = 16;
                        break;
                    case 4 :
                        mask = 112;
                        break;
                    case 5 :
                        mask = 100;
                        break;
                    default :
                        mask = 111;
                        break;
                }
                word[j] = (char) (word[j] ^ (key ^ mask));
                j++;
            } while (j < word.length);
            decoded[count++] = new String(word).intern();
            pos += segmentLength;
            // When the packed string is used up, the first pass switches to a second packed string
            // and restarts, and the second pass stops.
            if (pos < length) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            length = "".length();
            segmentLength = 12;
            key = 109;
            pos = -1;
            secondPass = true;
        }
        labels2 = decoded;
    }
}
