/*
 * Holds the parts of an envelope record and wraps them in a single ASN.1 SEQUENCE that does all
 * the DER encoding. The constructor fills that sequence in a fixed order, and
 * XmlNodeBase.getRegistry() decides which trailing elements go in. The encode methods and getTag
 * hand the work to the sequence, so the order the constructor adds elements in is the order they
 * are encoded in. toString builds labelled text from a static string table, which the static
 * initializer fills before any instance exists.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeRecord implements ASN1Value {
    /**
     * Owned by this record and built once in the constructor; both encode methods write exactly
     * its elements.
     */
    private SEQUENCE sequence;

    /**
     * Set to SEQUENCE.TAG in the static initializer, so getTag reports a plain SEQUENCE.
     */
    public static final Tag RECORD_TYPE;

    private INTEGER version;
    private Envelope2 recipients;
    private Tagged encryption;
    private AlgorithmIdentifier key;
    private INTEGER algorithm;
    private NamedPair attributes;
    private SEQUENCE extras;
    private BIT_STRING payload;
    private SEQUENCE trailer;

    /**
     * Holds 13 decoded text pieces that toString indexes directly; any index from 0 to 12 must
     * already be filled.
     */
    private static final String[] strings;

    public EnvelopeRecord(INTEGER version,
                          Envelope2 recipients, Tagged encryption, AlgorithmIdentifier key,
                          INTEGER algorithm, NamedPair attributes, SEQUENCE extras, BIT_STRING payload,
                          SEQUENCE trailer) {
        super();
        // The registry is read once here, and whether it is null chooses one of the two element
        // layouts below.
        XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        this.sequence = new SEQUENCE();

        sequence = new SEQUENCE();
        this.version = version;
        sequence.addElement(version);
        this.recipients = recipients;
        sequence.addElement(recipients);
        this.encryption = encryption;
        sequence.addElement(encryption);
        this.key = key;
        sequence.addElement(key);
        this.algorithm = algorithm;
        sequence.addElement(algorithm);
        this.attributes = attributes;
        sequence.addElement(attributes);
        this.extras = extras;
        // With a registry, extras is always added, but payload and trailer are added and stored
        // only when they are non-null. Their getters return null otherwise.
        if (nodes != null) {
            sequence.addElement(extras);
            if (payload != null) {
                this.payload = payload;
                sequence.addElement(payload);
            }
            if (trailer != null) {
                this.trailer = trailer;
                sequence.addElement(trailer);
            }
        } else {
            // Without a registry, the trailer goes straight after attributes, and extras and
            // payload are left out. The trailer field is not assigned on this path, so getTrailer
            // returns null.
            sequence.addElement(trailer);
            XmlNodeBase.setStrings(new String[5]);
        }
    }

    public INTEGER getVersion() {
        return version;
    }
    public Envelope2 getRecipients() {
        return recipients;
    }
    public Tagged getEncryption() {
        return encryption;
    }

    public AlgorithmIdentifier getKey() {
        return key;
    }
    public INTEGER getAlgorithm() {
        return algorithm;
    }
    public NamedPair getAttributes() {
        return attributes;
    }
    public SEQUENCE getExtras() {
        return extras;
    }
    public BIT_STRING getPayload() {
        return payload;
    }
    public SEQUENCE getTrailer() {
        return trailer;
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        sequence.encode(os);
    }

    /**
     * Writes the same elements as encode(OutputStream) but under the tag the caller supplies, for
     * implicit tagging.
     */
    @Override
    public void encode(Tag tag, OutputStream os)
            throws IOException {
        sequence.encode(tag, os);
    }

    @Override
    public Tag getTag() {
        return RECORD_TYPE;
    }

    @Override
    public String toString() {
        // Each field except the trailer appears only when the registry is non-null and the field
        // is set. The trailer is printed whenever it is non-null.
        XmlNodeBase[] nodes;
        nodes = XmlNodeBase.getRegistry();
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append(strings[2]);
        if (nodes != null && version != null) {
            sb.append(strings[7]);
            sb.append(version);
            sb.append(strings[6]);
        }
        if (nodes != null && recipients != null) {
            sb.append(strings[10]);
            sb.append(recipients);
            sb.append(strings[4]);
        }
        if (nodes != null && encryption != null) {
            sb.append(strings[11]);
            sb.append(encryption);
            sb.append(strings[4]);
        }
        if (nodes != null && key != null) {
            sb.append(strings[12]);
            sb.append(key);
            sb.append(strings[4]);
        }
        if (nodes != null && algorithm != null) {
            sb.append(strings[3]);
            sb.append(algorithm);
            sb.append(strings[4]);
        }
        if (nodes != null && attributes != null) {
            sb.append(strings[8]);
            sb.append(attributes);
            sb.append(strings[4]);
        }
        if (nodes != null && extras != null) {
            sb.append(strings[5]);
            sb.append(extras);
            sb.append(strings[4]);
        }
        if (nodes != null && payload != null) {
            sb.append(strings[1]);
            sb.append(payload);
            sb.append(strings[4]);
        }
        if (trailer != null) {
            sb.append(strings[0]);
            sb.append(trailer);
        }
        sb.append(strings[9]);
        return sb.toString();
    }
    static {
        String[] decoded = new String[13];
        // The first call fills entries from index 0, and the returned count is where the second
        // call starts writing.
        int count = unpack(decoded, "", 11, 124, 0);
        unpack(decoded, "", 14, 60, count);
        strings = decoded;
        RECORD_TYPE = SEQUENCE.TAG;
    }

    // Splits a packed string into length-prefixed chunks and decodes each one into the target array
    private static int unpack(String[] target, String packed, int length, int key, int count) {
        int position = 0;
        while (true) {
            target[count++] = decode(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles every seven positions and positions 5
     * and 6 share a mask. Index 9 gives 9 % 7 = 2, so its mask is 92.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
