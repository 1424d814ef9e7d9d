package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import pl.com.galmelix.xml.XmlBase;

public class CertificateRequest implements ASN1Value {
    private ac encoder = new ac();
    private ax version;
    private CertificateInfo2 info;
    private CertHelper issuer;
    private org.mozilla.jss.pkix.primitive.d serialNumber;
    private ax algorithm;
    private PublicKeyInfo publicKey;
    private ac attributes;
    private org.mozilla.jss.asn1.j tagged;
    private ac trailer;

    public CertificateRequest(ax version, CertificateInfo2 info, CertHelper issuer, org.mozilla.jss.pkix.primitive.d serialNumber, ax algorithm, PublicKeyInfo publicKey, ac attributes, org.mozilla.jss.asn1.j tagged, ac trailer) {
        String marker = CertHelper.getMarker();
        encoder = new ac();

        this.version = version;
        encoder.a(version);

        this.info = info;
        encoder.a(info);

        this.issuer = issuer;
        encoder.a(issuer);

        this.serialNumber = serialNumber;
        encoder.a(serialNumber);

        this.algorithm = algorithm;
        encoder.a(algorithm);

        this.publicKey = publicKey;
        encoder.a(publicKey);

        this.attributes = attributes;
        if (marker != null) {
            encoder.a(attributes);

            if (tagged != null) {
                this.tagged = tagged;
                encoder.a(tagged);
            }

            if (trailer != null) {
                this.trailer = trailer;
                encoder.a(trailer);
            }
        } else {
            encoder.a(trailer);
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
    }

    public ax getVersion() {
        return version;
    }

    public CertificateInfo2 getInfo() {
        return info;
    }

    public CertHelper getIssuer() {
        return issuer;
    }

    public org.mozilla.jss.pkix.primitive.d getSerialNumber() {
        return serialNumber;
    }

    public ax getAlgorithm() {
        return algorithm;
    }

    public PublicKeyInfo getPublicKey() {
        return publicKey;
    }

    public ac getAttributes() {
        return attributes;
    }

    public org.mozilla.jss.asn1.j getTagged() {
        return tagged;
    }

    public ac getTrailer() {
        return trailer;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encoder.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        encoder.encode(implicitTag, ostream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        String marker = CertHelper.getMarker();

        buffer.append(STRINGS[1]);

        if (marker != null) {
            if (null != version) {
                buffer.append(STRINGS[8]);
                buffer.append(version);
                buffer.append(STRINGS[0]);
            }

            if (null != info) {
                buffer.append(STRINGS[7]);
                buffer.append(info);
                buffer.append(STRINGS[12]);
            }

            if (null != issuer) {
                buffer.append(STRINGS[2]);
                buffer.append(issuer);
                buffer.append(STRINGS[12]);
            }

            if (null != serialNumber) {
                buffer.append(STRINGS[10]);
                buffer.append(serialNumber);
                buffer.append(STRINGS[12]);
            }

            if (null != algorithm) {
                buffer.append(STRINGS[4]);
                buffer.append(algorithm);
                buffer.append(STRINGS[12]);
            }

            if (null != publicKey) {
                buffer.append(STRINGS[6]);
                buffer.append(publicKey);
                buffer.append(STRINGS[12]);
            }

            if (null != attributes) {
                buffer.append(STRINGS[11]);
                buffer.append(attributes);
                buffer.append(STRINGS[12]);
            }

            if (null != tagged) {
                buffer.append(STRINGS[3]);
                buffer.append(tagged);
                buffer.append(STRINGS[12]);
            }
        }

        if (null != trailer) {
            buffer.append(STRINGS[5]);
            buffer.append(trailer);
        }

        buffer.append(STRINGS[9]);

        return buffer.toString();
    }

    public static final Tag TAG;

    private static final String[] STRINGS;

    // Unpacks the length-prefixed, XOR-encoded labels used by toString().
    static {
        String[] strings = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int position = -1;
        int key = 39;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 11;
            position = -1;
            key = 33;
        }

        STRINGS = strings;
        TAG = ac.e;
    }
}
