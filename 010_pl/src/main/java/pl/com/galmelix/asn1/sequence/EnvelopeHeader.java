/*
 * Holds the nine parts of a header together with the SEQUENCE that encodes them, built once in the
 * constructor. The first six parts are added on every construction, in a fixed order. What follows
 * depends on SequenceWrapper.getElements(): when it is non-null, extensions and any non-null
 * signature and attributes are appended, and when it is null only attributes is appended. Both
 * encode methods write that prebuilt SEQUENCE. toString renders the stored fields using labels
 * decoded at class load into a thirteen-entry table.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;

public class EnvelopeHeader implements ASN1Value {

    private static final String[] strings = decodeStrings();

    /**
     * Public so other code can compare against the SEQUENCE tag; getTag returns the same value.
     */
    public static final Tag identifier = SEQUENCE.TAG;

    /**
     * Both encode methods write this SEQUENCE. The getters return the stored fields, and these can
     * include values that this SEQUENCE leaves out.
     */
    private SEQUENCE sequence;

    private INTEGER version;
    private ContextBlock serialNumber;
    private SequenceWrapper issuer;
    private AlgorithmIdentifier subject;
    private INTEGER validity;
    private SequencePair publicKey;
    private SEQUENCE extensions;
    private BIT_STRING signature;
    private SEQUENCE attributes;

    public INTEGER getVersion() {
        return version;
    }

    public ContextBlock getSerialNumber() {
        return serialNumber;
    }

    public SequenceWrapper getIssuer() {
        return issuer;
    }

    public AlgorithmIdentifier getSubject() {
        return subject;
    }

    public INTEGER getValidity() {
        return validity;
    }

    public SequencePair getPublicKey() {
        return publicKey;
    }

    public SEQUENCE getExtensions() {
        return extensions;
    }

    public BIT_STRING getSignature() {
        return signature;
    }

    public SEQUENCE getAttributes() {
        return attributes;
    }

    public EnvelopeHeader(INTEGER version,
                          ContextBlock serialNumber,
                          SequenceWrapper issuer,
                          AlgorithmIdentifier subject,
                          INTEGER validity,
                          SequencePair publicKey,
                          SEQUENCE extensions,
                          BIT_STRING signature,
                          SEQUENCE attributes) {

        // Read once here, so the encoded layout is fixed by the state at construction time, even
        // if the elements change later.
        XmlElement[] xmlElements = SequenceWrapper.getElements();

        this.sequence = new SEQUENCE();
        this.sequence = new SEQUENCE();

        this.version = version;
        this.sequence.addElement(version);

        this.serialNumber = serialNumber;
        this.sequence.addElement(serialNumber);

        this.issuer = issuer;
        this.sequence.addElement(issuer);

        this.subject = subject;
        this.sequence.addElement(subject);

        this.validity = validity;
        this.sequence.addElement(validity);

        this.publicKey = publicKey;
        this.sequence.addElement(publicKey);

        // Stored in every case but encoded only when xmlElements is non-null.
        this.extensions = extensions;

        if (xmlElements != null) {
            this.sequence.addElement(extensions);

            // A null signature or null attributes are left out, giving seven to nine elements in
            // this branch.
            if (signature != null) {
                this.signature = signature;
                this.sequence.addElement(signature);
            }

            if (attributes != null) {
                this.attributes = attributes;
                this.sequence.addElement(attributes);
            }
        } else {
            // In this branch attributes is encoded, but the signature and attributes fields stay
            // null, so toString omits them.
            this.sequence.addElement(attributes);
        }

        if (xmlElements == null) {
            // Replaces XmlNodeBase's strings with a five-entry array of nulls.
            XmlNodeBase.setStrings(new String[5]);
        }
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // Default-tag form; the tagged overload below lets a caller apply an implicit tag.
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag tagToEncode, OutputStream ostream)
            throws IOException {
        sequence.encode(tagToEncode, ostream);
    }

    @Override
    public Tag getTag() {
        return identifier;
    }

    @Override
    public String toString() {
        // Checked again here, so the output depends on the state when toString runs, not on the
        // state at construction.
        XmlElement[] xmlElements = SequenceWrapper.getElements();

        StringBuilder result = new StringBuilder();
        // strings[3] opens the text and strings[0] closes it. Each field gets its own label and,
        // except for version, is followed by strings[5].
        result.append(strings[3]);

        if (xmlElements != null) {
            if (this.version != null) {
                // version is followed by strings[9] instead of the common separator strings[5].
                result.append(strings[11]).append(this.version).append(strings[9]);
            }

            if (this.serialNumber != null) {
                result.append(strings[4]).append(this.serialNumber).append(strings[5]);
            }

            if (this.issuer != null) {
                result.append(strings[12]).append(this.issuer).append(strings[5]);
            }

            if (this.subject != null) {
                result.append(strings[2]).append(this.subject).append(strings[5]);
            }

            if (this.validity != null) {
                result.append(strings[8]).append(this.validity).append(strings[5]);
            }

            if (this.publicKey != null) {
                result.append(strings[6]).append(this.publicKey).append(strings[5]);
            }

            if (this.extensions != null) {
                result.append(strings[10]).append(this.extensions).append(strings[5]);
            }

            if (this.signature != null) {
                result.append(strings[7]).append(this.signature).append(strings[5]);
            }
        }

        // attributes is shown whatever xmlElements is, with label strings[1] and no trailing
        // separator.
        if (this.attributes != null) {
            result.append(strings[1]).append(this.attributes);
        }

        result.append(strings[0]);
        return result.toString();

    }

    // Strings are stored as length-prefixed chunks in two blobs, each blob with its own key.
    private static String[] decodeStrings() {
        // Thirteen slots for the labels used by toString. The first blob starts with chunk length
        // 2 and key 50, and the second with 8 and 15.
        String[] result = new String[13];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int chunkLength = 2;
        int key = 50;
        boolean lastBlob = false;
        int position = -1;
        while (true) {
            position++;
            result[count++] = decodeChunk(blob.substring(position, position + chunkLength), key);
            position += chunkLength;
            // The character right after a chunk gives the next chunk's length. Reaching the end of
            // a blob switches to the second blob or, after the second one, returns the table.
            if (position < length) {
                chunkLength = blob.charAt(position);
            } else if (lastBlob) {
                return result;
            } else {
                lastBlob = true;
                blob = "";
                length = blob.length();
                chunkLength = 8;
                key = 15;
                position = -1;
            }
        }
    }

    /**
     * XORs each character with key ^ mask, with the masks cycling by index mod 7. For example,
     * with key 50 the first character uses 50 ^ 126 = 76. The result is interned so that equal
     * labels share one instance.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
