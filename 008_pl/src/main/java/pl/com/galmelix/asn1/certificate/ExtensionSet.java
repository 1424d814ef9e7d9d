package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * A request signature as {@link ExtensionSetTemplate} reads it: the algorithm, the signature
 * bits and, optionally, the signer's certificates (explicit [0]).
 */
public class ExtensionSet implements ASN1Value {

	private static final Tag tag = SEQUENCE.TAG;

	private final AlgorithmIdentifier algorithm;

	private final BIT_STRING signature;

	private final SEQUENCE certificates;

	private final SEQUENCE encoder = new SEQUENCE();

	public ExtensionSet(AlgorithmIdentifier algorithm, BIT_STRING signature, SEQUENCE certificates) {
		this.algorithm = algorithm;
		this.signature = signature;
		this.certificates = certificates;
		// The content order is fixed at construction: algorithm, signature, then the certificates
		// under explicit [0]. A null certificates list leaves that element out entirely.
		encoder.addElement(algorithm);
		encoder.addElement(signature);
		if (certificates != null) {
			encoder.addElement(new EXPLICIT(new Tag(0), certificates));
		}
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public BIT_STRING getSignature() {
		return signature;
	}

	public SEQUENCE getCertificates() {
		return certificates;
	}

	static Tag getDefaultTag() {
		return tag;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The passed tag replaces the SEQUENCE tag on output; the content stays as built in the
		// constructor.
		encoder.encode(tag, ostream);
	}
}
