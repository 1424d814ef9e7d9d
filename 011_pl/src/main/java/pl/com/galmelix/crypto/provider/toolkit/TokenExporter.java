/*
 * Holds the description of one hardware token and turns it into XML bytes: issuer, label, note,
 * serial number, status, a count, plus certificate lists and slot names keyed by slot id. Setters
 * fill the state, then exportXml writes each scalar as a prefixed element with escaped text. When
 * the registry is present and count is positive, exportXml also writes a block for each slot name
 * holding one serialized request per certificate. Both maps are TreeMaps, so slots come out in
 * ascending id order.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import pl.com.galmelix.encoding.NameStrings;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;


import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSetting;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Request2;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenExporter {
    private String issuer;
    private String label;

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    /**
     * Must stay non-null because exportXml calls trim on it. The empty default gives an empty
     * element.
     */
    private String note = "";

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private String serialNumber = "";
    /**
     * Must be set before exportXml, which calls toString on it.
     */
    private TokenItem status;
    private boolean enabled = true;

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    /**
     * Gates the slot and certificate block in exportXml, which appears only when the value is
     * above zero.
     */
    private int count = 0;
    /**
     * Keys are slot ids that match the keys of slotNames. Export walks slotNames, so certificate
     * lists under ids missing from slotNames are never written.
     */
    private TreeMap<Long, List<KeyCertInfo>> certificates = new TreeMap<Long, List<KeyCertInfo>>();
    private TreeMap<Long, String> slotNames = new TreeMap<Long, String>();
    private static final String[] strings;

    static {
        // Decodes the string table; every chunk after the first of a part is preceded by its length.
        final String[] decoded = new String[19];
        int stored = 0;
        final String[] encodedParts = { "", "" };
        final int[] initialLengths = { 5, 5 };
        final int[] keys = { 16, 84 };
        for (int part = 0; part < encodedParts.length; part++) {
            final String encoded = encodedParts[part];
            final int length = encoded.length();
            int chunkLength = initialLengths[part];
            // Same chunk walk as in the dialog class: with a first length of 5, the first chunk is
            // characters 0–4, the length character sits at 5 and the next chunk starts at 6.
            int position = -1;
            while (true) {
                position++;
                final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    final int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 57;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 57;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[stored++] = new String(chars).intern();
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                chunkLength = encoded.charAt(position);
            }
        }
        strings = decoded;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(final String issuer) {
        this.issuer = issuer;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public TokenItem getStatus() {
        return status;
    }

    public void setStatus(final TokenItem status) {
        this.status = status;
    }

    /**
     * Returns the live internal map, so a caller's changes show up in the next export.
     */
    public TreeMap<Long, List<KeyCertInfo>> getCertificates() {
        return certificates;
    }

    /**
     * With the registry present, the internal map is cleared and given the argument's entries. The
     * lists are shared with the caller, not copied, and a null argument leaves the map empty.
     */
    public void setCertificates(final TreeMap<Long, List<KeyCertInfo>> certificates) {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        this.certificates.clear();
        TreeMap<Long, List<KeyCertInfo>> target = certificates;
        if (nodes != null) {
            if (certificates == null) {
                return;
            }
            target = this.certificates;
        }
        target.putAll(certificates);
    }

    public TreeMap<Long, String> getSlotNames() {
        return slotNames;
    }

    /**
     * With the registry present, works like setCertificates: it clears, then copies the argument's
     * entries, and a null argument leaves the map empty.
     */
    public void setSlotNames(final TreeMap<Long, String> slotNames) {
        this.slotNames.clear();
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        TreeMap<Long, String> target = slotNames;
        if (nodes != null) {
            if (slotNames == null) {
                return;
            }
            target = this.slotNames;
        }
        target.putAll(slotNames);
    }

    public byte[] exportXml(final String encoding, final String newline) {
        final XmlWriter writer = new XmlWriter("", strings[9]);
        writer.writePrefixed(HardwareProviderSetting.TAG, true);
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        // Each scalar uses the same three calls: writePrefixed with one table entry, the escaped
        // text, then writeOpenTag with a second entry.
        writer.writePrefixed(strings[8], false);
        writer.writeEscaped(issuer);
        writer.writeOpenTag(strings[1]);

        writer.writePrefixed(strings[11], false);
        writer.writeEscaped(label);
        writer.writeOpenTag(strings[12]);

        writer.writePrefixed(strings[14], false);
        writer.writeEscaped(note.trim());
        writer.writeOpenTag(strings[10]);

        writer.writePrefixed(strings[3], false);
        writer.writeEscaped(serialNumber);
        writer.writeOpenTag(strings[5]);

        writer.writePrefixed(strings[18], false);
        writer.writeEscaped(status.toString());
        writer.writeOpenTag(strings[16]);

        writer.writePrefixed(strings[13], false);
        // The count is written as decimal text, for example 3 becomes "3".
        writer.writeEscaped("" + count);
        writer.writeOpenTag(strings[15]);

        if (nodes != null) {
            if (count > 0) {
                // Iterates over slotNames, not certificates, so only named slots are exported, in
                // ascending id order.
                final Iterator<Long> iterator = slotNames.keySet().iterator();
                writer.writePrefixed(strings[7], true);
                while (iterator.hasNext()) {
                    final Long id = iterator.next();
                    writer.writeIndented(strings[0]);
                    writer.writeAttribute(strings[2], slotNames.get(id).trim());
                    writer.writeBlankLine(false);
                    final List<KeyCertInfo> certs = certificates.get(id);
                    // The null check lets a named slot with no certificate list write only its own
                    // element and closing tag.
                    for (int i = 0; certs != null && i < certs.size(); ++i) {
                        final KeyCertInfo info = certs.get(i);
                        final Request2 request2 = new Request2();
                        // If either name conversion throws, the exception is printed and the rest
                        // of this block is skipped. The serial is still set and the request is
                        // still written, possibly without issuer or subject.
                        try {
                            request2.setIssuer(new Issuer(NameStrings.text(info.getIssuerName())));
                            request2.setSubject(new Subject(NameStrings.text(info.getSubjectName())));
                        } catch (final IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        request2.setSerial(new Serial(info.getSerial()));
                        writer.writeRawBytes(request2.serializeAs("", strings[4]));
                    }
                    writer.writeOpenTag(strings[17]);
                }
                writer.writeOpenTag(strings[6]);
            }
            writer.writeOpenTag(HardwareProviderSetting.TAG);
        }
        final byte[] arr = writer.getOutput();
        if (XmlNodeBase.getRegistry() == null) {
            XmlNodeBase.setRegistry(new XmlNodeBase[5]);
        }
        return arr;
    }
}
