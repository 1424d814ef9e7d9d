/*
 * Holds a certificate's subject, issuer and serial strings and converts them to and from XML. The
 * element names come from a table built once in the static initializer, and the constructor chosen
 * decides which table entries an instance uses. toXmlBytes writes each non-null field as a child
 * element under a caller-named element, and parse rebuilds an instance by matching child local
 * names against the default constructor's names. Both directions branch on a global flag read from
 * Settings, so the XML written or accepted depends on that shared state at call time.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateSettings {
    /**
     * Set during class initialization to tagNames[5], the same entry toXmlBytes passes to its last
     * writer call.
     */
    public static final String text;

    /**
     * Tag names are per instance: the default constructor takes entries 2, 3 and 1, while the
     * KeyCertInfo constructor takes 0, 7 and 6, so the two kinds of instance use different element
     * names.
     */
    private String subjectTagName;
    private String issuerTagName;
    private String serialTagName;
    private String subject;
    private String issuer;
    private String serial;
    /**
     * Holds eight entries filled by the static initializer; entries 4 and 5 frame the output of
     * toXmlBytes.
     */
    private static final String[] tagNames;
    /**
     * parse builds results through this constructor, so parsing matches entries 2, 3 and 1; all
     * three values stay null until set.
     */
    public CertificateSettings() {
        this.subjectTagName = tagNames[2];
        this.issuerTagName = tagNames[3];
        this.serialTagName = tagNames[1];
        this.subject = null;
        this.issuer = null;
        this.serial = null;
    }

    /**
     * keyCertInfo must not be null, or the first getter call throws NullPointerException.
     */
    public CertificateSettings(KeyCertInfo keyCertInfo) {
        this.subjectTagName = tagNames[0];
        this.issuerTagName = tagNames[7];
        this.serialTagName = tagNames[6];
        this.subject = null;
        this.issuer = null;
        this.serial = null;
        setIssuer(keyCertInfo.getBasicIssuer());
        setSubject(keyCertInfo.getBasicSubject());
        setSerial(keyCertInfo.getSerial());
    }

    public String getIssuer() {
        return this.issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Writer output is returned from getOutput after the framing calls with tagNames[4] and
     * tagNames[5]; null fields produce no element. Example with flag 0, issuer null, serial "5"
     * and subject "CN": the issuer block is skipped, then serial and subject elements are written
     * in that order.
     */
    public byte[] toXmlBytes(String nodeName) throws Exception {
        int flag = Settings.getWriteFlag();
        XmlWriter xmlWriter = new XmlWriter("", nodeName);
        xmlWriter.writePrefixed(tagNames[4], true);
        String current = this.issuer;
        // with the flag set, issuer and serial are skipped and the subject is written only when an issuer is present
        if (flag == 0) {
            if (current != null) {
                xmlWriter.writePrefixed(this.issuerTagName, false);
                xmlWriter.writeEscaped(this.issuer);
                xmlWriter.writeOpenTag(this.issuerTagName);
            }
            // current is reused to hold each field just before its null check, so after this block
            // it holds the subject.
            current = this.serial;
            if (current != null) {
                xmlWriter.writePrefixed(this.serialTagName, false);
                xmlWriter.writeEscaped(this.serial);
                xmlWriter.writeOpenTag(this.serialTagName);
            }
            current = this.subject;
        }
        if (current != null) {
            xmlWriter.writePrefixed(this.subjectTagName, false);
            xmlWriter.writeEscaped(this.subject);
            xmlWriter.writeOpenTag(this.subjectTagName);
        }

        xmlWriter.writeOpenTag(tagNames[5]);
        return xmlWriter.getOutput();
    }

    /**
     * Each matched element's value is the node value of its first child, passed through
     * XmlSerializer.passThrough; a matched element with no children throws NullPointerException.
     * Unmatched children are ignored, and a repeated element overwrites the earlier value.
     */
    public static CertificateSettings parse(Node node) throws XmlException {
        CertificateSettings result = new CertificateSettings();
        int flag = Settings.getReadFlag();
        NodeList childNodes = node.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            // getLocalName returns null for nodes such as text; with the flag cleared that null
            // reaches equals, so the first child has to be an element.
            String localName = childNodes.item(i).getLocalName();
            if (flag == 0) {
                // with the flag cleared only the first child is looked at
                if (localName.equals(result.subjectTagName)) {
                    result.setIssuer(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
                }
                break;
            }
            // Skips nameless nodes, such as whitespace text between elements, when the flag is
            // set.
            if (localName != null) {
                if (localName.equals(result.subjectTagName)) {
                    result.setSubject(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
                }
                if (childNodes.item(i).getLocalName().equals(result.serialTagName)) {
                    result.setSerial(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
                }
                if (childNodes.item(i).getLocalName().equals(result.issuerTagName)) {
                    result.setIssuer(XmlSerializer.passThrough(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
                }
            }
            i++;
        }
        return result;
    }
    static {
        // decodes two length-prefixed, XOR-masked blocks of tag names
        String[] strings = new String[8];
        // Counts decoded chunks; the eight slots must match the total number of chunks across both
        // blocks.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int offset = -1;
        int seed = 28;
        boolean secondPart = false;
        // Each pass takes chunkLength chars starting after offset, unmasks them, and stores the
        // result; the char right after the chunk gives the next chunk's length. When the first
        // block is used up, the loop switches to the second block with its own first length and
        // seed, and it stops after that block.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 27;
                        break;
                    case 5:
                        key = 101;
                        break;
                    default:
                        key = 108;
                        break;
                }
                // XOR with the same mask twice restores a char, so this reverses the masking; the
                // mask is seed ^ key, with key chosen by index mod 7. Example: index 9 gives 9 % 7
                // = 2, key 105, and with seed 28 the mask is 28 ^ 105 = 117.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            offset = -1;
            seed = 70;
            secondPart = true;
        }
        // text can only be set after tagNames is assigned, which is why both are done here at the
        // end.
        tagNames = strings;
        text = tagNames[5];
    }


}
