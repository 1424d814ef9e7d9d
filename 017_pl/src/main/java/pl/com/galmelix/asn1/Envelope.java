/*
 * Represents a SEQUENCE of a Document2 header, an algorithm identifier, a bit string and an
 * optional [0]-tagged list of certificates. An instance is built either from its parts or from
 * encoded bytes. From bytes, the shared EnvelopeDecoder parses them, the fields are copied over,
 * and the bytes are kept so that encoding writes them back unchanged. In the other case, encode
 * assembles a fresh SEQUENCE on every call.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;

public class Envelope implements Labeled {
    private static final Tag DEFAULT_TAG = SEQUENCE.TAG;
    private static final EnvelopeDecoder DECODER = new EnvelopeDecoder();

    private Document2 header = null;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer = null;
    private BIT_STRING serial = null;
    private Certificate[] attributes = null;

    /**
     * Set only by the byte-based constructors; when non-null, encode writes it instead of the
     * fields.
     */
    private byte[] encoded = null;

    public Envelope(Document2 header, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer, BIT_STRING serial, Certificate[] attributes) {
        this.header = header;
        this.issuer = issuer;
        this.serial = serial;
        this.attributes = attributes;
    }

    public Envelope(OCTET_STRING dump) throws InvalidBERException, IOException {
        this(dump.toByteArray());
    }

    /**
     * The decoder returns a separate Envelope built by the four-part constructor. Its fields are
     * copied here, while this instance keeps the raw bytes for encoding.
     */
    public Envelope(byte[] dump) throws InvalidBERException, IOException {
        this.encoded = dump;
        Envelope object = (Envelope) getDecoder().decode(new ByteArrayInputStream(dump));
        header = object.getHeader();
        issuer = object.getIssuer();
        serial = object.getSerial();
        attributes = object.getAttributes2();
    }

    @Override
    public Tag getTag() {
        return DEFAULT_TAG;
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // Stored bytes are written as they are, so the tag argument has no effect on an envelope
        // read from bytes.
        if (encoded != null) {
            ostream.write(encoded);
            return;
        }

        SEQUENCE encoder = new SEQUENCE();
        encoder.addElement(header);
        encoder.addElement(issuer);
        encoder.addElement(serial);
        // A null array leaves out the [0] element entirely, while an empty array writes an empty
        // tagged list.
        if (attributes != null) {
            SEQUENCE attr = new SEQUENCE();
            for (Certificate attribute : attributes) {
                attr.addElement(attribute);
            }
            EXPLICIT anode = new EXPLICIT(new Tag(0L), attr);
            encoder.addElement(anode);
        }
        encoder.encode(tag, ostream);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(DEFAULT_TAG, ostream);
    }

    @Override
    public OCTET_STRING getAttributes() {
        return null;
    }

    public Document2 getHeader() {
        return header;
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getIssuer() {
        return issuer;
    }

    public BIT_STRING getSerial() {
        return serial;
    }

    public int getAttributeCount() {
        return (attributes == null) ? 0 : attributes.length;
    }

    public Certificate[] getAttributes2() {
        return attributes;
    }

    public Certificate getAttribute(int index) {
        // Returns null when there is no list; an index past the end throws from the array access.
        return (attributes == null) ? null : attributes[index];
    }

    public static EnvelopeDecoder getDecoder() {
        return DECODER;
    }

    static Tag getStaticTag() {
        return DEFAULT_TAG;
    }
};
