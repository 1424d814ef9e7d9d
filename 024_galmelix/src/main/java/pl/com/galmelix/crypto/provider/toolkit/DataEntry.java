/*
 * Holds one data item: its raw bytes, a description, the place it comes from, and whether it was
 * certified, together with the certificate DN. A static initializer unpacks three display labels
 * once from a scrambled literal. toString joins the labels with the type and the text, and adds
 * the certificate and source only while BaseEntry's shared mode is 0.
 */
package pl.com.galmelix.crypto.provider.toolkit;

public class DataEntry extends BaseEntry {

    // Bytes of data entry value
    private byte[] data;

    // Flag whether data entry was certified
    private boolean certified = false;

    // Data entry description
    private String description = "";

    // Data entry certificate DN
    private String certificate = "";

    // Source where data entry resides
    private String source;

    static {
        String[] decoded = new String[3];
        // The returned count is not needed here, because a single literal supplies all three
        // segments.
        unpack("", 97, decoded, 0);
        labels = decoded;
    };
    private static final String[] labels;

    // Splits a packed literal into length-prefixed segments and unscrambles each one
    private static int unpack(String packed, int key, String[] out, int count) {
        int length = packed.length();
        // Same layout as in CertificateEntry, but the first segment is 11 chars long; each later
        // length is the char just before its segment.
        int segmentLength = 11;
        int pos = -1;
        while (true) {
            pos++;
            out[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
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
            // Each char is XORed with key XOR a mask that repeats every 7 positions; with key 97,
            // position 0 uses 97 ^ 16 = 113.
            switch (i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public DataEntry() {
        this.type = ItemType.DATA_TYPE;
    }

    public byte[] getData() {
        return data;
    }


    public void setData(byte[] data) {
        // Stores the caller's array itself, so later changes to that array show through getData.
        this.data = data;
    }


    public String getSource() {
        return source;
    }


    public void setSource(String source) {
        this.source = source;
    }


    public boolean isCertified() {
        return certified;
    }


    public void setCertified(boolean certified) {
        this.certified = certified;
        // Besides setting the flag, switches the type to DATA_TYPE_CERT, which toString prints
        // first.
        this.type = ItemType.DATA_TYPE_CERT;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getCertificate() {
        return certificate;
    }


    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }


    @Override
    public String toString() { 
        // The mode is read once so the whole string follows one setting; while it is 0, getText
        // also returns trimmed text.
        int mode = getMode();
        final StringBuilder builder = new StringBuilder();
        builder.append(getType().toString());
        builder.append(labels[2]);
        builder.append(getText());
        if (mode == 0) {
            // The certificate DN appears only for certified entries; labels 1 and 0 and the source
            // follow in every mode-0 output, and a null source prints as null.
            if (certified) {
                builder.append("" + certificate);
            }
            builder.append(labels[1]);
            builder.append(labels[0]);
            builder.append(source);
        }
        return builder.toString();
    }
}
