package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/** The message imprint of a time-stamp request or token (RFC 3161): hash algorithm and hashed message. */
public class Name2 implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    private final AlgorithmIdentifier hashAlgorithm;

    private final OCTET_STRING hashedMessage;

    public Name2(AlgorithmIdentifier hashAlgorithm, OCTET_STRING hashedMessage) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashedMessage = hashedMessage;
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return hashAlgorithm;
    }

    public OCTET_STRING getHashedMessage() {
        return hashedMessage;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // Both fields are always written, algorithm first, as RFC 3161 orders them. Neither
        // element is optional.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(hashAlgorithm);
        seq.addElement(hashedMessage);
        seq.encode(implicitTag, ostream);
    }

    /** The decoder of a message imprint. */
    public static ASN1Template c() {
        return new ASN1Template() {
            private final SEQUENCE.Template template = new SEQUENCE.Template();
            {
                // The order must match the cast positions in decode: the algorithm first, the hash
                // second.
                template.addElement(AlgorithmIdentifier.getTemplate());
                template.addElement(OCTET_STRING.getTemplate());
            }

            @Override
            public boolean tagMatch(Tag tag) {
                return TAG.equals(tag);
            }

            @Override
            public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
                return decode(TAG, istream);
            }

            @Override
            public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
                // The tag is passed through, so an imprint can be read under an implicit tag.
                SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
                return new Name2((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
            }
        };
    }
}
