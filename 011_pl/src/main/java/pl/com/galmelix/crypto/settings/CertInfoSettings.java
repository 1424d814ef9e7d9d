/*
 * Carries a certificate's issuer, subject and serial as strings and moves them to and from XML,
 * with element names taken per instance from a static table of eight decoded names. The
 * no-argument constructor picks names 1, 0 and 7, which parse relies on; the KeyCertInfo
 * constructor picks names 3, 2 and 4 and copies the certificate fields. toXmlBytes wraps the
 * values in an element opened with name 6 and closed with name 5, and parse reads child elements
 * back into fields. Settings.getFlag() switches both methods into a reduced mode that handles
 * fewer elements.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class CertInfoSettings {
    /**
     * Filled only by the static block; index 5 doubles as the public label and as the closing
     * wrapper name.
     */
    private static final String[] elementNames;
    public static final String label;
    /**
     * The three element-name fields are per instance because the two constructors assign them from
     * different table slots.
     */
    private String issuer;
    private String issuerElementName;
    private String serial;
    private String serialElementName;
    private String subject;
    private String subjectElementName;

    /**
     * Values are stored under crossed names: issuer under serialElementName, serial under
     * subjectElementName, subject under issuerElementName; parse applies the same crossing in
     * reverse, so a round trip with the no-argument names restores each field.
     */
    public byte[] toXmlBytes(String str) throws Exception {
        boolean b = Settings.getFlag();
        XmlWriter xmlWriter = new XmlWriter("", str);
        // Opens the wrapper element before any value, so output always has the wrapper even when
        // every field is null.
        xmlWriter.writePrefixed(elementNames[6], true);
        String value = this.issuer;
        // When the flag is set, the issuer and serial elements are skipped and only the last block
        // can write output.
        if (!b) {
            if (value != null) {
                xmlWriter.writePrefixed(this.serialElementName, false);
                xmlWriter.writeEscaped(this.issuer);
                xmlWriter.writeOpenTag(this.serialElementName);
            }
            value = this.serial;
            if (value != null) {
                xmlWriter.writePrefixed(this.subjectElementName, false);
                xmlWriter.writeEscaped(this.serial);
                xmlWriter.writeOpenTag(this.subjectElementName);
            }
            value = this.subject;
        }
        // Null fields are left out entirely rather than written as empty elements.
        if (value != null) {
            xmlWriter.writePrefixed(this.issuerElementName, false);
            xmlWriter.writeEscaped(this.subject);
            xmlWriter.writeOpenTag(this.issuerElementName);
        }
        xmlWriter.writeOpenTag(elementNames[5]);
        return xmlWriter.getOutput();
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String str) {
        this.subject = str;
    }

    public String getIssuer() {
        return this.issuer;
    }

    public void setIssuer(String str) {
        this.issuer = str;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String str) {
        this.serial = str;
    }

    public CertInfoSettings() {
        this.issuerElementName = elementNames[1];
        this.serialElementName = elementNames[0];
        this.subjectElementName = elementNames[7];
        // Explicit nulls mark every field as absent, so toXmlBytes writes only the wrapper until
        // setters are called.
        this.subject = null;
        this.issuer = null;
        this.serial = null;
    }

    public CertInfoSettings(KeyCertInfo keyCertInfo) {
        this.issuerElementName = elementNames[3];
        this.serialElementName = elementNames[2];
        this.subjectElementName = elementNames[4];
        this.subject = null;
        this.issuer = null;
        this.serial = null;
        // The values come from KeyCertInfo's basic issuer and subject and its serial, stored in
        // the same fields the setters use.
        setIssuer(keyCertInfo.getBasicIssuer());
        setSubject(keyCertInfo.getBasicSubject());
        setSerial(keyCertInfo.getSerial());
    }

    public static CertInfoSettings parse(Node node) throws XmlException {
        boolean b = Settings.getFlag();
        CertInfoSettings certInfoSettings = new CertInfoSettings();
        NodeList childNodes = node.getChildNodes();
        // Later matching children overwrite earlier ones, so with repeated elements the last value
        // wins.
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            if (b) {
                // Only the first child is examined in this mode
                if (localName.equals(certInfoSettings.issuerElementName)) {
                    certInfoSettings.setIssuer(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
                }
                break;
            }
            // Nodes without a local name, such as text between elements, are skipped in the full
            // scan.
            if (localName == null) {
                continue;
            }
            if (localName.equals(certInfoSettings.issuerElementName)) {
                certInfoSettings.setSubject(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            // The three checks are independent ifs, not else-ifs, so every element name is
            // compared for each child.
            if (childNodes.item(i).getLocalName().equals(certInfoSettings.subjectElementName)) {
                certInfoSettings.setSerial(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            if (childNodes.item(i).getLocalName().equals(certInfoSettings.serialElementName)) {
                Node item = childNodes.item(i).getChildNodes().item(0);
                certInfoSettings.setIssuer(XmlSerializer.passThrough(item.getNodeValue()));
            }
        }
        return certInfoSettings;
    }

    // XOR-decodes the element names from two packed strings of length-prefixed chunks
    static {
        // Holds eight slots; the two packed passes together must produce no more chunks than that.
        String[] names = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Chunk layout: offset starts at -1 and is bumped to 0, six characters are read, offset
        // moves to 6, and the character there gives the next chunk's length; the next bump skips
        // that length character.
        int chunkLength = 6;
        int offset = -1;
        // Each pass uses its own seed, combined with the position key before the XOR.
        int seed = 87;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 74;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 86;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the first pass runs out, the second pass restarts with seed 63 and a first
            // chunk of 14; ending the second pass stops the loop.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 14;
            offset = -1;
            seed = 63;
            secondPart = true;
        }
        elementNames = names;
        label = elementNames[5];
    }
}
