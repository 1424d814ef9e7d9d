/*
 * Holds one key record as a mutable bean: name, date, active flag, digest, signer infos, alias,
 * source, raw data, version numbers and an ordered map of named byte-array attributes.
 * DateComparator and VersionComparator read the date and version through the package-private
 * static accessors dateOf and versionOf. toString builds its text from the string table s, which
 * the static block at the end of the class fills on class initialization, before any instance
 * exists.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class KeyEntry {

    private Date date;
    private String name;
    private boolean active;
    private byte[] digest;
    private SignerInfo [] certificates;
    private String alias = null;
    private String source = null;
    private byte[] data = null;
    private int[] version = null;
    /**
     * Starts empty and, having no setter, always refers to the same map, which callers can change
     * through getAttributes.
     */
    private LinkedHashMap<String,byte[]> attributes = new LinkedHashMap<>();



    /**
     * Returns the stored array itself, so changes the caller makes show up in this entry; the
     * other array getters behave the same way.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public KeyEntry() {
    }

    /**
     * Takes the name, date and active flag in that order; every other field keeps its default.
     */
    public KeyEntry(String n, Date d, boolean a) {
        date = d;
        name = n;
        active = a;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int[] getVersion() {
        return version;
    }

    public void setVersion(int[] version) {
        this.version = version;
    }

    public SignerInfo[] getCertificates() {
        return certificates;
    }

    public void setCertificates(SignerInfo[] certificates) {
        this.certificates = certificates;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    @Override
    public String toString() {
        // Sections for name, date, alias and digest appear only when that field is non-null; the
        // active flag is always written, and certificates, source, data, version and attributes
        // never are.
        StringBuilder result = new StringBuilder();
        result.append(s[6]);
        if (name != null) result.append(s[0]).append(name).append(s[8]);
        if (date != null) result.append(s[4]).append(date).append(s[2]);
        result.append(s[7]).append(active).append(s[2]);
        if (alias != null) result.append(s[3]).append(alias).append(s[2]);
        // Arrays.toString prints the digest as signed byte values in brackets, for example [1,
        // -2].
        if (digest != null) result.append(s[5]).append(Arrays.toString(digest));
        result.append(s[1]);
        return result.toString();
    }

    public LinkedHashMap<String, byte[]> getAttributes() {
        return attributes;
    }

    /**
     * A repeated name replaces the value but keeps the position where that name was first
     * inserted.
     */
    public void putAttribute(String name, byte[] value) {
        this.attributes.put(name, value);
    }

    /**
     * Throws NullPointerException for a null entry, so callers must check for null first.
     */
    static Date dateOf(KeyEntry entry) {
        return entry.date;
    }

    static int[] versionOf(KeyEntry entry) {
        return entry.version;
    }


    private static final String [] s;

    // decodes the XOR-encoded string table; after the first part each part is prefixed with its length
    static {
        // Nine slots are filled in order across the two blocks, and toString reads indexes 0
        // through 8.
        String[] decoded = new String[9];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int partLength = 10;
        int key = 68;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = block.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < blockLength) {
                // The character after each part holds the length of the next part; when the first
                // block runs out, the second is read with its own starting length and key.
                partLength = block.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            partLength = 12;
            key = 100;
            lastBlock = true;
            position = -1;
        }
        s = decoded;
    }

}
