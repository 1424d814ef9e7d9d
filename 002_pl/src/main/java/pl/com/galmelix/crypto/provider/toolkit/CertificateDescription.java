/*
 * Holds the descriptive attributes of one certificate item: issuer, organization, validity dates,
 * serial number, fingerprint, thumbprint and flags, plus an optional KeyCertInfo. It extends
 * TokenItem and marks itself as a certificate in its constructor. Its text form is assembled from
 * a table of four labels. The static block fills that table once at class load by unpacking two
 * packed strings through decode.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class CertificateDescription extends TokenItem
{
    private String issuer = null;
    private String organization = null;
    private KeyCertInfo certInfo;
    private String fingerprint;
    private String alias = null;
    private Date notBefore;
    private Date notAfter;
    private String serialNumber;
    private String thumbprint;
    private String signatureAlgorithm;
    private int version = 0;
    private String location = "";
    private boolean selfSigned = false;
    private boolean revocable = false;

    public CertificateDescription() {
        // Sets the inherited item type, so code that checks a TokenItem's type can tell
        // certificates apart.
        super.type = ItemType.CERTIFICATE_TYPE;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setOrganization(String organization)
    {
        this.organization = organization;
    }

    public KeyCertInfo getCertInfo()
    {
        return certInfo;
    }

    public void setCertInfo(KeyCertInfo certInfo)
    {
        this.certInfo = certInfo;
    }

    public String getFingerprint()
    {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint)
    {
        this.fingerprint = fingerprint;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Pieces are appended in a fixed order: type, labels[2], fingerprint, labels[0] and
        // labels[1], issuer, then labels[3] with the name from TokenItem. StringBuilder appends a
        // null fingerprint or issuer as the text null.
        sb.append(getType().toString());
        sb.append(labels[2]);
        sb.append(fingerprint);
        sb.append(labels[0]);
        sb.append(labels[1]);
        sb.append(getIssuer());
        sb.append(labels[3] + getName());
        return sb.toString();
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public Date getNotBefore()
    {
        return notBefore;
    }

    public void setNotBefore(Date notBefore)
    {
        this.notBefore = notBefore;
    }

    public Date getNotAfter()
    {
        return notAfter;
    }

    public void setNotAfter(Date notAfter)
    {
        this.notAfter = notAfter;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getThumbprint()
    {
        return thumbprint;
    }

    public void setThumbprint(String thumbprint)
    {
        this.thumbprint = thumbprint;
    }

    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm)
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public boolean getSelfSigned()
    {
        return selfSigned;
    }

    public boolean getRevocable()
    {
        return revocable;
    }

    public void setSelfSigned(boolean selfSigned)
    {
        this.selfSigned = selfSigned;
    }

    public void setRevocable(boolean revocable)
    {
        this.revocable = revocable;
    }

    // XORs each character with the key and a value chosen by its position
    private static String decode(String s, int key)
    {
        // Characters seven positions apart get the same mask. Because XOR is its own inverse,
        // running the result through again with the same key restores the input.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 71;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (key ^ mask));
        }
        return new String(cs).intern();
    }

    // Splits a packed string into segments (the first two characters long, each
    // following one prefixed by its length), decodes them into target and
    // returns the next free index
    private static int unpack(String packed, int key, String[] target, int index)
    {
        int length = packed.length();
        // The first segment has a fixed length of two; every later length comes from the character
        // just before its segment.
        int segmentLength = 2;
        int pos = -1;
        while (true) {
            // Steps past the length character so the substring starts at the segment body; on the
            // first pass this moves pos from -1 to 0.
            pos++;
            target[index++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            // Stops when the read position reaches or passes the end. Example: take a
            // five-character input whose character at index 2 has code 2. The segments are indexes
            // 0-1 and 3-4, two slots are filled, and index + 2 is returned.
            if (pos >= length) {
                return index;
            }
            // The character's numeric value becomes the next length, and a length that runs past
            // the end makes substring throw.
            segmentLength = packed.charAt(pos);
        }
    }

    /**
     * The four labels read by toString; the static block fills them before any instance can be
     * printed.
     */
    private static final String[] labels;

    static {
        String[] s = new String[4];
        // The first call fills slots from 0 and returns the next free slot, so the second string,
        // decoded with another key, continues where the first stopped. Together they must give at
        // most four segments, or the array index goes out of bounds; any slot left unfilled prints
        // as null.
        int count = unpack("", 5, s, 0);
        unpack("", 28, s, count);
        labels = s;
    }
}
