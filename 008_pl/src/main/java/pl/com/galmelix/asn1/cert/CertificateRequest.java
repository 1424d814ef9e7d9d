/*
 * Holds the top-level request: nine parts captured in the constructor and added without tags, in a
 * fixed order, to a SEQUENCE that both encode methods write out. Which trailing parts are added
 * depends on whether TaggedValue.getStringTable() returns non-null while the constructor runs. The
 * getters return the parts passed in, except tagged and trailer, which are stored only inside the
 * table-present branch and only when non-null. CertificateRequestDecoder builds instances by
 * decoding the same element order, and toString repeats the table check with its own label array.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TypePair;

public class CertificateRequest implements ASN1Value {
    private SEQUENCE encoder = new SEQUENCE();
    private INTEGER version;
    private CertificateInfo2 info;
    private TaggedValue issuer;
    /**
     * Holds an AlgorithmIdentifier despite its name; it is the fourth element, which the decoder
     * reads with AlgorithmIdentifier.Template.
     */
    private AlgorithmIdentifier serialNumber;
    private INTEGER algorithm;
    private TypePair publicKey;
    private SEQUENCE attributes;
    private BIT_STRING tagged;
    private SEQUENCE trailer;

    public CertificateRequest(INTEGER version, CertificateInfo2 info, TaggedValue issuer, AlgorithmIdentifier serialNumber, INTEGER algorithm, TypePair publicKey, SEQUENCE attributes, BIT_STRING tagged, SEQUENCE trailer) {
        String[] marker = TaggedValue.getStringTable();
        encoder = new SEQUENCE();

        // Each part is added without an explicit tag, so the encoded order is the order of these
        // calls; it must match the decoder's template: INTEGER, info, TaggedValue,
        // AlgorithmIdentifier, INTEGER, TypePair, then attributes.
        this.version = version;
        encoder.addElement(version);

        this.info = info;
        encoder.addElement(info);

        this.issuer = issuer;
        encoder.addElement(issuer);

        this.serialNumber = serialNumber;
        encoder.addElement(serialNumber);

        this.algorithm = algorithm;
        encoder.addElement(algorithm);

        this.publicKey = publicKey;
        encoder.addElement(publicKey);

        // attributes is stored whatever the table check gives, while tagged and trailer are stored
        // only inside the branch below.
        this.attributes = attributes;
        // With a table, attributes is always added, and the bit string and trailer are each added
        // only if non-null, so a request built without either encodes seven elements.
        if (marker != null) {
            encoder.addElement(attributes);

            if (tagged != null) {
                this.tagged = tagged;
                encoder.addElement(tagged);
            }

            if (trailer != null) {
                this.trailer = trailer;
                encoder.addElement(trailer);
            }
        } else {
            encoder.addElement(trailer);
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
    }

    public INTEGER getVersion() {
        return version;
    }

    public CertificateInfo2 getInfo() {
        return info;
    }

    public TaggedValue getIssuer() {
        return issuer;
    }

    public AlgorithmIdentifier getSerialNumber() {
        return serialNumber;
    }

    public INTEGER getAlgorithm() {
        return algorithm;
    }

    public TypePair getPublicKey() {
        return publicKey;
    }

    public SEQUENCE getAttributes() {
        return attributes;
    }

    public BIT_STRING getTagged() {
        return tagged;
    }

    public SEQUENCE getTrailer() {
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
        String[] marker = TaggedValue.getStringTable();

        // Every index from 0 to 12 is used: 1 opens the text, 8 and 0 wrap version, 12 closes each
        // of the next seven parts, 5 comes before trailer and 9 ends.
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

        // The trailer is printed whatever the table check gives, with no closing label before the
        // final STRINGS[9].
        if (null != trailer) {
            buffer.append(STRINGS[5]);
            buffer.append(trailer);
        }

        buffer.append(STRINGS[9]);

        return buffer.toString();
    }

    /**
     * Equal to SEQUENCE.TAG; CertificateRequestDecoder compares tags against this value and uses
     * it as the default implicit tag.
     */
    public static final Tag TAG;

    private static final String[] STRINGS;

    // Unpacks the length-prefixed, XOR-encoded labels used by toString().
    static {
        String[] strings = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Same unpacking scheme as in CertificateInfo2, but with its own first lengths, keys and
        // masks for each position.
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
                // For the first part, index 0 uses mask 4, so each such char is XORed with 39 ^ 4
                // = 35.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal labels share one instance; toString reads indices up to 12, so
            // all 13 slots are expected to be filled.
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
        TAG = SEQUENCE.TAG;
    }
}
