/*
 * Collects the description of one token (slot id, serial, label, manufacturer, policy, priority)
 * along with per-handle slot names and certificate lists, then serializes them to XML bytes
 * through XmlWriter. encode writes the scalar fields in a fixed order. When priority is positive
 * it also writes one slot element per slot-name handle, in ascending handle order, containing the
 * certificates stored under the same handle. Element and attribute names come from a string table
 * decoded when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSetting;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenRequestBuilder {

    private String slotId;
    private String tokenSerial;

    public String getTokenLabel() {
        return tokenLabel;
    }

    public void setTokenLabel(String value) {
        this.tokenLabel = value;
    }

    public String getManufacturer() {
        return manufacturer;
    }


    public void setManufacturer(String value) {
        this.manufacturer = value;
    }
    /**
     * Both default to empty. encode calls tokenLabel.trim(), so the label must not be set to null
     * before encoding.
     */
    private String tokenLabel = "";
    private String manufacturer = "";
    
    /**
     * This must be set before encode runs, because encode calls policy.toString().
     */
    private TokenItem policy;
    
    private boolean enabled = true;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    /**
     * The slot and certificate section is written only when priority is above 0.
     */
    private int priority = 0;

    /**
     * Keys are handles. Because a TreeMap iterates keys in ascending order, the XML output order
     * is fixed.
     */
    private TreeMap<Long,List<KeyCertInfo>> certificatesByHandle = new TreeMap<>();
    private TreeMap<Long,String> slotNamesByHandle = new TreeMap<>();
    
    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public void setTokenSerial(String tokenSerial) {
        this.tokenSerial = tokenSerial;
    }

    public TokenItem getPolicy() {
        return policy;
    }

    public void setPolicy(TokenItem policy) {
        this.policy = policy;
    }

    public TreeMap<Long, List<KeyCertInfo>> getCertificatesByHandle() {
        return certificatesByHandle;
    }

    /**
     * Clears the map first, so a null argument leaves it empty. Entries are then copied into the
     * builder's own map, while the lists inside stay shared with the caller.
     */
    public void setCertificatesByHandle(TreeMap<Long, List<KeyCertInfo>> certificatesByHandle) {
        this.certificatesByHandle.clear();
        if (certificatesByHandle == null) {
            return;
        }
        this.certificatesByHandle.putAll(certificatesByHandle);
    }

    /**
     * Returns the live map, so edits made through it change what encode writes.
     */
    public TreeMap<Long,String> getSlotNamesByHandle() {
        return slotNamesByHandle;
    }

    /**
     * Same copy rule as setCertificatesByHandle: clear first, then copy entries, and null leaves
     * the map empty.
     */
    public void setSlotNamesByHandle(TreeMap<Long,String> slotNamesByHandle) {
        this.slotNamesByHandle.clear();
        if (slotNamesByHandle == null) {
            return ;
        }
        this.slotNamesByHandle.putAll(slotNamesByHandle);
    }

    /**
     * Each scalar value is written as escaped text between a writePrefixed call and a writeOpenTag
     * call, with names taken from the table.
     */
    public byte[] encode(String errorText, String prompt) {
        XmlWriter w = new XmlWriter("", strings[2]);
        w.writePrefixed(HardwareProviderSetting.TAG, true);
        w.writePrefixed(strings[8], false);
        w.writeEscaped(slotId);
        w.writeOpenTag(strings[16]);

        w.writePrefixed(strings[13], false);
        w.writeEscaped(tokenSerial);
        w.writeOpenTag(strings[0]);

        w.writePrefixed(strings[14], false);
        w.writeEscaped(tokenLabel.trim());
        w.writeOpenTag(strings[5]);

        w.writePrefixed(strings[12], false);
        w.writeEscaped(manufacturer);
        w.writeOpenTag(strings[18]);

        w.writePrefixed(strings[17], false);
        w.writeEscaped(policy.toString());
        w.writeOpenTag(strings[9]);

        w.writePrefixed(strings[15], false);
        w.writeEscaped(priority + "");
        w.writeOpenTag(strings[11]);

        // With priority 0 or below, the output holds only the scalar fields.
        if (priority > 0) {
            Iterator<Long> it = slotNamesByHandle.keySet().iterator();

            w.writePrefixed(strings[10], true);

            // Handles present only in certificatesByHandle are never written. Each slot name is
            // trimmed, so no stored name may be null.
            while (it.hasNext()) {
                Long handle = it.next();

                w.writeIndented(strings[6]);
                w.writeAttribute(strings[4], slotNamesByHandle.get(handle).trim());
                w.writeBlankLine(false);

                // A handle with no certificate list still produces its slot element, just without
                // certificates.
                List<KeyCertInfo> certs = certificatesByHandle.get(handle);
                if (certs != null) {
                    for (int i = 0; i < certs.size(); ++i) {
                        KeyCertInfo cert = certs.get(i);

                        Certificate cb = new Certificate();

                        // If rfc2253 throws, the stack trace is printed and the certificate is
                        // still written with whatever issuer or subject was already set.
                        try {
                            cb.setIssuer(new Issuer(NameStrings.rfc2253(cert.getIssuerName())));
                            cb.setSubject(new Subject(NameStrings.rfc2253(cert.getSubjectName())));
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                        cb.setSerial(new Serial(cert.getSerial()));

                        // The certificate's own XML bytes are appended raw, not escaped.
                        w.writeRawBytes(cb.encodeXML("", strings[7]));
                    }
                }
                w.writeOpenTag(strings[1]);
            }
            w.writeOpenTag(strings[3]);
        }
        // Closes the root element opened with the same tag at the start of encode.
        w.writeOpenTag(HardwareProviderSetting.TAG);
        
        return w.getOutput();
    }

    /**
     * Indexes 0 to 18 are used, filled once by the static block below.
     */
    private static final String[] strings;
    
    // The string table is stored XOR-masked; the first entry has a fixed length,
    // every further entry is preceded by its length.
    static {
        // Decodes into 19 slots with the same segment scheme described above. The first segment is
        // 3 characters under key 58, and the second data string starts with 6 characters under key
        // 79.
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 3;
        int pos = -1;
        int key = 58;
        boolean secondData = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // A remaining character holds the length of the next segment. The pos++ at the loop's
            // top then skips past it.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondData) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 6;
            pos = -1;
            key = 79;
            secondData = true;
        }
        strings = decoded;
    }
    
}
