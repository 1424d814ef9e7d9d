/*
 * Holds an ASN.1 SEQUENCE of three optional parts: an octet string, a nested sequence and an
 * integer. The constructor stores each part in its own field and also packs the non-null ones into
 * a prebuilt SEQUENCE under context tags [0], [1] and [2]. Encoding writes that prebuilt sequence.
 * Decoding goes through the shared EnvelopeDecoder2, which creates instances through the
 * package-level constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class AuthorityKeyIdExtension implements ASN1Value {

	private OCTET_STRING header;
	private SEQUENCE body;
	private INTEGER trailer;

	/**
	 * Built once in the constructor, and encode writes only this, so setter calls made afterwards
	 * do not change the encoded output.
	 */
	SEQUENCE encoded;
	
	private static final Tag TAG = SEQUENCE.TAG; // any sequence tag

	private static final EnvelopeDecoder2 DECODER = new EnvelopeDecoder2();

	
	/**
	 * @return the body
	 */
	public SEQUENCE getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(SEQUENCE body) {
		this.body = body;
	}

	/**
	 * @return the trailer
	 */
	public INTEGER getTrailer() {
		return trailer;
	}

	/**
	 * @param trailer
	 *            the trailer to set
	 */
	public void setTrailer(INTEGER trailer) {
		this.trailer = trailer;
	}

	/**
	 * @return the header
	 */
	public OCTET_STRING getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(OCTET_STRING header) {
		this.header = header;
	}

	/**
	 * Null parts are left out, so a value built with only a trailer encodes as a SEQUENCE holding
	 * just the [2] element.
	 */
	AuthorityKeyIdExtension(OCTET_STRING header, SEQUENCE body,
			INTEGER trailer) throws IOException {
		this.header = header;
		this.body = body;
		this.trailer = trailer;
		encoded = new SEQUENCE(); 
		if(header != null){
			encoded.addElement(new Tag(0L), header);
		}
		if(body != null){
			encoded.addElement(new Tag(1L), body);
		}
		if(trailer != null){
			encoded.addElement(new Tag(2L), trailer);
		}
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
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {

		// The given tag replaces the outer SEQUENCE tag; encode(OutputStream) passes the universal
		// SEQUENCE tag.
		encoded.encode(tag, ostream);
	}

	/**
	 * @return the decoder
	 */
	public static EnvelopeDecoder2 getDecoder() {
		return DECODER;
	}

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Package-level access to the tag, used by EnvelopeDecoder2 both for tagMatch and for its
	 * decode that takes no tag.
	 */
	static Tag tag() {
		return TAG;
	}
}
