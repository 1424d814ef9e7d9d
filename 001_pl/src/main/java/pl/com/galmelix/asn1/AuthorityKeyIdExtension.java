package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.j;

public class AuthorityKeyIdExtension implements j {

	private T header;
	private aa body;
	private ar trailer;

	aa encoded;
	
	private static final af TAG = aa.d; // any sequence tag

	private static final EnvelopeDecoder2 DECODER = new EnvelopeDecoder2();

	
	/**
	 * @return the body
	 */
	public aa getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(aa body) {
		this.body = body;
	}

	/**
	 * @return the trailer
	 */
	public ar getTrailer() {
		return trailer;
	}

	/**
	 * @param trailer
	 *            the trailer to set
	 */
	public void setTrailer(ar trailer) {
		this.trailer = trailer;
	}

	/**
	 * @return the header
	 */
	public T getHeader() {
		return header;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(T header) {
		this.header = header;
	}

	AuthorityKeyIdExtension(T header, aa body,
			ar trailer) throws IOException {
		this.header = header;
		this.body = body;
		this.trailer = trailer;
		encoded = new aa(); 
		if(header != null){
			encoded.a(new af(0L), header);
		}
		if(body != null){
			encoded.a(new af(1L), body);
		}
		if(trailer != null){
			encoded.a(new af(2L), trailer);
		}
	}

	@Override
	public af a_3() {

		return TAG;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {

		a(TAG, ostream);
	}

	@Override
	public void a(af tag, OutputStream ostream)
			throws IOException {

		encoded.a(tag, ostream);
	}

	/**
	 * @return the decoder
	 */
	public static EnvelopeDecoder2 getDecoder() {
		return DECODER;
	}

	public static void main(String[] args) throws Exception {
	}

	static af getTag() {
		return TAG;
	}
}
