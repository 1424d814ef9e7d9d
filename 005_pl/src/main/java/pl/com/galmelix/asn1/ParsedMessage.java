package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * The basic response that {@link ResponseDecoder} builds: the response data ({@link VersionField}),
 * the signature algorithm, the signature and the optional certificates (in no part; written from
 * its decoder, in the shape of 004's {@code asn1.cert.CertChainRecord}).
 */
public class ParsedMessage implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private final VersionField responseData;
	private final AlgorithmIdentifier signatureAlgorithm;
	private final BIT_STRING signature;
	private final Certificate[] certificates;

	public ParsedMessage(VersionField responseData, AlgorithmIdentifier signatureAlgorithm, BIT_STRING signature,
			Certificate[] certificates) {
		this.responseData = responseData;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signature = signature;
		this.certificates = certificates;
	}

	static Tag getDefaultTag() {
		return TAG;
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
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The fields are added in this order: response data, algorithm, signature. Decoders read
		// them by position, so the order must not change.
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(responseData);
		seq.addElement(signatureAlgorithm);
		seq.addElement(signature);
		// A null array leaves out the [0] field entirely. An empty array still writes [0] around
		// an empty SEQUENCE.
		if (certificates != null) {
			SEQUENCE certs = new SEQUENCE();
			for (Certificate certificate : certificates) {
				certs.addElement(certificate);
			}
			// The explicit context tag 0 lets a decoder tell this optional field apart from the
			// required ones before it.
			seq.addElement(new EXPLICIT(new Tag(0L), certs));
		}
		// The given tag replaces the outer SEQUENCE tag. encode(OutputStream) passes the universal
		// SEQUENCE tag.
		seq.encode(tag, ostream);
	}
}
