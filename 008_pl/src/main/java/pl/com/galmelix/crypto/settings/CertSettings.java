/*
 * Holds an issuer, serial and subject for one certificate, fills them either from a KeyCertInfo or
 * from the child elements of a DOM node, and can write them out as XML bytes. Element names come
 * from a static table that unpackNames builds once at class load, so keyNames and TAG exist before
 * any constructor or parse call runs. Each instance picks three names from that table, and the
 * choice depends on which constructor built it. buildRequest and parse both look fields up through
 * those per-instance names.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertSettings {
    private String issuer;
    private String serial;
    private String subject;
    /**
     * The two constructors fill these three from different table slots, so the same field name
     * maps to a different element name depending on how the instance was built.
     */
    private String serialTag;
    private String issuerTag;
    private String subjectTag;
    /**
     * Static fields initialise in textual order, and TAG reads slot 0 of this array, so this
     * declaration must stay above it.
     */
    private final static String[] keyNames = unpackNames();
    public final static String TAG = keyNames[0];

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Writes slot 7 first and closes with slot 0, the same name as TAG. Between them, each
     * non-null field goes out as its tag, its escaped text and writeElement with that tag. Issuer
     * is written under serialTag and serial under issuerTag. parse uses the same pairing, so an
     * instance from the no-argument constructor reads its own output back into the same fields.
     */
    public byte[] buildRequest(String charset) throws Exception {
        XmlWriter writer = new XmlWriter("", charset);
        writer.writeValue(keyNames[7], true);
        // Null fields are skipped completely, so an instance whose three fields are all null
        // produces only the outer slot 7 / slot 0 pair.
        if (issuer != null) {
            writer.writeValue(serialTag, false);
            writer.writeEscaped(issuer);
            writer.writeElement(serialTag);
        }
        if (serial != null) {
            writer.writeValue(issuerTag, false);
            writer.writeEscaped(serial);
            writer.writeElement(issuerTag);
        }
        if (subject != null) {
            writer.writeValue(subjectTag, false);
            writer.writeEscaped(subject);
            writer.writeElement(subjectTag);
        }
        writer.writeElement(keyNames[0]);
        return writer.toByteArray();
    }

    /**
     * parse builds its instance with this constructor, so slots 5, 3 and 4 are the only names it
     * matches when reading.
     */
    public CertSettings() {
        subjectTag = keyNames[5];
        serialTag = keyNames[3];
        issuerTag = keyNames[4];
    }

    /**
     * Uses slots 6, 1 and 2 instead, then copies the three values from cert. cert is dereferenced
     * directly, so it must not be null.
     */
    public CertSettings(KeyCertInfo cert) {
        subjectTag = keyNames[6];
        serialTag = keyNames[1];
        issuerTag = keyNames[2];
        setIssuer(cert.getBasicIssuer());
        setSubject(cert.getBasicSubject());
        setSerial(cert.getSerial());
    }

    /**
     * Scans only the direct children of node. A child whose local name is null, such as a text
     * node, is skipped before any comparison.
     */
    public static CertSettings parse(final Node node) throws XmlException {
        CertSettings cert = new CertSettings();
        NodeList certNodes = node.getChildNodes();
        for (int i = 0; i < certNodes.getLength(); ++i) {
            String tag = certNodes.item(i).getLocalName();
            if (tag == null) {
                continue;
            }
            // A matching child must have a first child node: otherwise item(0) returns null and
            // getNodeValue throws. If the element appears twice, the later one overwrites the
            // earlier value.
            if (tag.equals(cert.subjectTag)) {
                // nieobligatory
                String value = DomSerializer.identity(certNodes.item(i).
                        getChildNodes().item(0).getNodeValue());
                cert.setSubject(value);
            }
            // Elements named by issuerTag fill serial, mirroring how buildRequest writes serial
            // under that tag.
            if (certNodes.item(i).getLocalName().equals(cert.issuerTag)) {
                // nieobligatory
                String value = DomSerializer.identity(certNodes.item(i).
                        getChildNodes().item(0).getNodeValue());
                cert.setSerial(value);
            }
            // Elements named by serialTag fill issuer, the reverse of the previous check.
            if (certNodes.item(i).getLocalName().equals(cert.serialTag)) {
                String value = DomSerializer.identity(
                        certNodes.item(i).getChildNodes().item(0).getNodeValue());
                cert.setIssuer(value);
            }
        }
        return cert;
    }

    /**
     * The first call decodes with key 122 and returns how many slots it filled. The second call
     * appends from that index with key 1. Together the two runs must yield at most eight parts.
     */
    private static String[] unpackNames() {
        String[] names = new String[8];
        int count = unpack("", (char) 14, 122, names, 0);
        unpack("", (char) 7, 1, names, count);
        return names;
    }

    // Splits a packed string into parts, each length stored before the next part, and decodes them
    private static int unpack(String packed, char firstLength, int key, String[] target, int count) {
        // pos starts at -1 so the first increment lands on 0. The return value is the next free
        // index in target, which lets a caller append a second run.
        int length = packed.length();
        char partLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[count++] = decode(packed.substring(pos, pos + partLength), key);
            // After a part, pos sits on the next length character, and the loop's increment steps
            // past it. Example: firstLength 3 on a 9-character string gives part 0..3, a length
            // character at 3, and the next part from 4. The loop stops once a part ends at or past
            // the string's end.
            if ((pos += partLength) < length) {
                partLength = packed.charAt(pos);
            } else {
                return count;
            }
        }
    }

    // Each character is XORed with the key and a mask that repeats every seven positions;
    // a string of at most one character is still decoded once
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 88;
                    break;
            }
            // XOR is its own inverse, so calling decode twice with the same key returns the input.
            // Position 8 uses mask 127, because 8 % 7 is 1.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
