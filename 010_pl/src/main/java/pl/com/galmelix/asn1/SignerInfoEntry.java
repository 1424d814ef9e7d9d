/*
 * JSS value for SEQUENCE { AlgorithmIdentifier, OCTET STRING, PairSequence }, built by the
 * constructor and usually created through the shared EnvelopeDecoder. encode writes the SEQUENCE
 * assembled in the constructor. The setters change only the fields that the getters return, so
 * later encodes still write the constructor's values. The static block sets the label, the
 * SEQUENCE type id and the decoder; EnvelopeDecoder reads the type id through getTypeId.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Signer Info Entry
 */
public class SignerInfoEntry implements ASN1Value {

    /**
     * Built once in the constructor from the three arguments; the setters do not touch it.
     */
    private SEQUENCE sequence;

    private OCTET_STRING payload = null;

    private PairSequence info = null;

    /**
     * This default from the label OID is replaced by the constructor's header argument as soon as
     * the constructor runs.
     */
    private AlgorithmIdentifier header = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(label));

    private static final Tag typeId;

    private static final EnvelopeDecoder decoder;

    private static final String label;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 112;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 82;
                    break;
            }
            // Each character is XORed with 32 combined with one of seven keys chosen by index mod
            // 7.
            chars[index] = (char) (chars[index] ^ (32 ^ key));
            index++;
        } while (index < length);
        label = new String(chars).intern();
        typeId = SEQUENCE.TAG;
        // Created after typeId, so the shared decoder exists before any caller can ask for it.
        decoder = new EnvelopeDecoder();
    }

    /**
     * @param header  first element of the sequence
     * @param content second element of the sequence
     * @param info    third element of the sequence
     */
    public SignerInfoEntry(AlgorithmIdentifier header, OCTET_STRING content,
                           PairSequence info) {
        payload = content;
        this.info = info;
        this.header = header;
        sequence = new SEQUENCE();
        sequence.addElement(header);
        sequence.addElement(content);
        // info is null when the optional third element was absent in the decoded input.
        sequence.addElement(info);
    }

    public OCTET_STRING getPayload() {
        return payload;
    }

    /**
     * Only the field changes; encode keeps writing the payload given to the constructor.
     */
    public void setPayload(OCTET_STRING payload) {
        this.payload = payload;
    }

    public PairSequence getInfo() {
        return info;
    }

    public void setInfo(PairSequence info) {
        this.info = info;
    }

    public AlgorithmIdentifier getHeader() {
        return header;
    }

    public void setHeader(AlgorithmIdentifier header) {
        this.header = header;
    }

    @Override
    public Tag getTag() {
        return typeId;
    }

    @Override
    public void encode(OutputStream os)
            throws IOException {
        // Writes the sequence under its own SEQUENCE tag.
        sequence.encode(os);
    }

    @Override
    public void encode(Tag tag,
                  OutputStream os) throws IOException {
        // The given tag replaces the SEQUENCE tag of the sequence built in the constructor.
        sequence.encode(tag, os);
    }

    /**
     * gets the decoder for this type
     *
     * @return decoder
     */
    public static EnvelopeDecoder getDecoder() {
        // A single instance shared by all callers, created in the static block.
        return decoder;
    }

    /**
     * gets type id
     *
     * @return tag
     */
    static Tag getTypeId() {
        return typeId;
    }

}
