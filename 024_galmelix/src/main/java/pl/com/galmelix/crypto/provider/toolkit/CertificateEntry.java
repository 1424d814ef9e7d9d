/*
 * Holds the details of one certificate: subject, serial number, validity dates, fingerprint,
 * public key, the place where the certificate is stored, and whether it is trusted or revoked. The
 * constructor marks the entry with the certificate item type. A static initializer runs once and
 * unpacks two scrambled literals into one shared array of four display labels. toString joins the
 * type, location, subject and inherited text with those labels.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class CertificateEntry extends BaseEntry {

    // Certificate subject DN
    private String subject = null;

    // Certificate serial number
    private String serialNumber = null;

    // Date of certificate validity since
    private Date validFrom;

    // Date of certificate validity until
    private Date validTo;

    // Certificate signature algorithm name
    private String algorithm;

    // Certificate fingerprint value
    private String fingerprint;

    // Certificate public key value
    private String publicKey;

    // Certificate entry alias
    private String alias = null;

    // Profile of a certificate in hardware key
    private KeyCertInfo keyInfo;

    // Location where certificate resides
    private String location;

    // Index of certificate in the certificate chain
    private int index = 0;

    // Certificate operation comment
    private String comment = "";

    // Flag whether certificate is trusted
    private boolean trusted = false;

    // Flag whether certificate is marked as revoked
    private boolean revoked = false;

    static {
        // Both calls fill one four-slot array: the first returns how many segments it wrote, and
        // the second starts writing at that index. More than four segments in total would overrun
        // the array.
        String[] decoded = new String[4];
        int count = unpack("", 83, decoded, 0);
        unpack("", 111, decoded, count);
        labels = decoded;
    };
    /**
     * Shared by all instances and read by index in toString; the order of the slots follows the
     * order of the segments in the two literals.
     */
    private static final String[] labels;

    // Splits a packed literal into length-prefixed segments and unscrambles each one
    private static int unpack(String packed, int key, String[] out, int count) {
        int length = packed.length();
        // The first segment's length is fixed here, and each later segment's length is the char
        // value stored just before that segment.
        int segmentLength = 2;
        int pos = -1;
        while (true) {
            // With a first length of 2, pos becomes 0, chars 0 and 1 are decoded and pos moves to
            // 2. If the literal goes on, the char at index 2 gives the next length, and the next
            // pass skips it by moving pos to 3.
            pos++;
            out[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            // A segment that runs past the end of the literal makes substring throw
            // StringIndexOutOfBoundsException before this check is reached.
            if (pos >= length) {
                return count;
            }
            segmentLength = packed.charAt(pos);
        }
    }

    // Unscrambles a literal kept in encoded form
    private static String decode(String scrambled, int key) {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do {
            int mask;
            // Each char is XORed with the caller's key XOR a mask that repeats every 7 positions;
            // with key 83, position 0 uses 83 ^ 122 = 41.
            switch (i % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 91;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }



    public CertificateEntry() {
        // The type field is inherited from BaseEntry, and toString prints it first.
        this.type = ItemType.CERTIFICATE_TYPE;
    }


    public String getSubject() {
        return subject;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }


    public String getAlias() {
        return alias;
    }


    public void setAlias(String alias) {
        this.alias = alias;
    }


    public KeyCertInfo getKeyInfo() {
        return keyInfo;
    }


    public void setKeyInfo(KeyCertInfo keyInfo) {
        this.keyInfo = keyInfo;
    }


    public String getLocation() {
        return location;
    }


    public void setLocation(String location) {
        this.location = location;
    }


    @Override
    public String toString() {
        // StringBuilder appends a null location or subject as the text null. getText comes from
        // BaseEntry and trims the text only while BaseEntry's mode is 0.
        final StringBuilder builder = new StringBuilder();
        builder.append(getType().toString());
        builder.append(labels[2]);
        builder.append(location);
        builder.append(labels[0]);
        builder.append(labels[1]);
        builder.append(getSubject());
        builder.append(labels[3] + getText());
        return builder.toString();
    }


    public String getSerialNumber() {
        return serialNumber;
    }


    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    public Date getValidFrom() {
        return validFrom;
    }


    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }


    public Date getValidTo() {
        return validTo;
    }


    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }


    public String getAlgorithm() {
        return algorithm;
    }


    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }


    public String getFingerprint() {
        return fingerprint;
    }


    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }


    public String getPublicKey() {
        return publicKey;
    }


    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }


    public int getIndex() {
        return index;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public String getComment() {
        return comment;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }


    public boolean isTrusted() {
        return trusted;
    }


    public boolean isRevoked() {
        return revoked;
    }


    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }


    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }
}
