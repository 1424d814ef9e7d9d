/*
 * Holds the optional preference children of a verifying-task properties element and converts them
 * to and from XML. A static initializer fills tagNames once, and encodeXML and decode look up
 * element names and the error message by index in it. decode sends each recognised child's local
 * name to the matching child type's decode and stores the result through a setter. encodeXML
 * writes the opening element, appends each child's own encoded bytes, then writes tagNames[7], the
 * string also published as rootElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeVerifyingTaskProperties extends NodeHolder {

    public static final String rootElement;

    static {
        // The strings are kept encoded in two blobs: every chunk is preceded by its length
        // and each character is XOR-masked with the blob key and a 7-entry mask.
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0014';
        // pos starts at -1 so the pos++ at the top lands on 0 for the first chunk, and later steps
        // past the length character just read. With the first length of 20, the chunk covers
        // indices 0 to 19, pos becomes 20 where the next length sits, and reading resumes at 21.
        int pos = -1;
        int key = 127;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                // The mask follows the offset inside the chunk, not inside the blob, so offset 8
                // uses case 8 % 7 = 1 and every chunk restarts at case 0.
                switch (n % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // Once the first blob is used up, the variables are reloaded for the second blob with
            // its own first length and key, and lastBlob ends the loop after that blob.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '8';
            pos = -1;
            key = 95;
            lastBlob = true;
        }
        tagNames = decoded;
        // The field is qualified with the class name because tagNames is declared further down,
        // and reading it by its simple name here would be an illegal forward reference.
        rootElement = MakeVerifyingTaskProperties.tagNames[7];
    }

    private PreferredTimeSource preferredTimeSource;

    private PreferredXAdESFormat preferredXAdESFormat;

    private PreferredPKCS7Format preferredPKCS7Format;

    private PreferredSMIMEFormat preferredSMIMEFormat;

    private DataExport dataExport;

    private static final String[] tagNames;

    /**
     * Every child starts null, but encodeXML dereferences the time source, XAdES and PKCS7
     * children without a check, so those three must be set before encoding.
     */
    public MakeVerifyingTaskProperties() {
        preferredTimeSource = null;
        preferredXAdESFormat = null;
        preferredPKCS7Format = null;
        preferredSMIMEFormat = null;
        dataExport = null;
    }

    public DataExport getDataExport() {
        return dataExport;
    }

    public void setDataExport(DataExport dataExport) {
        this.dataExport = dataExport;
    }

    public PreferredPKCS7Format getPreferredPKCS7Format() {
        return preferredPKCS7Format;
    }

    public void setPreferredPKCS7Format(PreferredPKCS7Format preferredPKCS7Format) {
        this.preferredPKCS7Format = preferredPKCS7Format;
    }

    public PreferredTimeSource getPreferredTimeSource() {
        return preferredTimeSource;
    }

    public void setPreferredTimeSource(PreferredTimeSource preferredTimeSource) {
        this.preferredTimeSource = preferredTimeSource;
    }

    public PreferredXAdESFormat getPreferredXAdESFormat() {
        return preferredXAdESFormat;
    }

    public void setPreferredXAdESFormat(PreferredXAdESFormat preferredXAdESFormat) {
        this.preferredXAdESFormat = preferredXAdESFormat;
    }

    public PreferredSMIMEFormat getPreferredSMIMEFormat() {
        return preferredSMIMEFormat;
    }

    public void setPreferredSMIMEFormat(PreferredSMIMEFormat aPreferredSMIMEFormat) {
        preferredSMIMEFormat = aPreferredSMIMEFormat;
    }

    public byte[] encodeXML(String prefix, String defaultNamespace) {
        XmlWriter writer = new XmlWriter(prefix, defaultNamespace);
        writer.writePrefixed(tagNames[4], modified);
        // Children are written in a fixed order: time source, XAdES, PKCS7, S/MIME, then data
        // export. Each uses the bytes from the child's own encodeXML with the same prefix and
        // namespace.
        writer.writeRawBytes(this.preferredTimeSource.encodeXML(prefix + "", defaultNamespace));
        writer.writeRawBytes(this.preferredXAdESFormat.encodeXML(prefix + "", defaultNamespace));
        writer.writeRawBytes(this.preferredPKCS7Format.encodeXML(prefix + "", defaultNamespace));
        // The S/MIME child is written only when DataObject.isEnabled() returns true and the field
        // is set, while the data export child only needs to be set.
        if (DataObject.isEnabled()) {
            if (this.preferredSMIMEFormat != null) {
                writer.writeRawBytes(this.preferredSMIMEFormat.encodeXML(prefix + "", defaultNamespace));
            }
        }
        if (this.dataExport != null) {
            writer.writeRawBytes(this.dataExport.encodeXML(prefix + "", defaultNamespace));
        }
        writer.writeOpenTag(tagNames[7]);
        return writer.getOutput();
    }

    public static MakeVerifyingTaskProperties decode(Node node) throws XmlException {
        MakeVerifyingTaskProperties properties = new MakeVerifyingTaskProperties();
        // When DataObject.isDisabled() returns true, the loop breaks on its first pass, so no
        // child is decoded and the result keeps only the node.
        boolean disabled = DataObject.isDisabled();
        properties.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (disabled) {
                break;
            }
            // getLocalName returns null for text and comment nodes, so those are skipped.
            // Unmatched names are ignored, and a repeated name overwrites the earlier value
            // through its setter.
            String str = nodes.item(i).getLocalName();
            if (str != null) {
                if (str.equals(tagNames[1])) {
                    PreferredTimeSource preferredTimeSource = PreferredTimeSource.decode(nodes.item(i));
                    properties.setPreferredTimeSource(preferredTimeSource);
                } else if (str.equals(tagNames[0])) {
                    PreferredXAdESFormat preferredXAdESFormat = PreferredXAdESFormat.decode(nodes.item(i));
                    properties.setPreferredXAdESFormat(preferredXAdESFormat);
                } else if (str.equals(tagNames[3])) {
                    PreferredPKCS7Format preferredPKCS7Format = PreferredPKCS7Format.decode(nodes.item(i));
                    properties.setPreferredPKCS7Format(preferredPKCS7Format);
                } else if (str.equals(tagNames[2])) {
                    PreferredSMIMEFormat preferredSMIMEFormat = PreferredSMIMEFormat.decode(nodes.item(i));
                    properties.setPreferredSMIMEFormat(preferredSMIMEFormat);
                } else if (str.equals(tagNames[5])) {
                    DataExport dataExport = DataExport.decode(nodes.item(i));
                    properties.setDataExport(dataExport);
                }
            }
        }
        // The empty check runs after the loop, so a node with no children fails with tagNames[6]
        // as the message even when decoding is disabled.
        if (nodes.getLength() == 0) {
            throw new XmlException(tagNames[6]);
        }
        return properties;
    }

}
