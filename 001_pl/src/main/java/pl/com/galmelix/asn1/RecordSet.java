/*
 * Holds three optional integer parts and encodes them as one SEQUENCE, and RecordDecoder2 decodes
 * that layout back. Parts are set one at a time. encode builds a fresh SEQUENCE on every call from
 * whichever parts are non-null at that moment, so a set with no parts writes an empty SEQUENCE.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Sequence of three optional parts: the first untagged, the second
 * tagged [0] and the third tagged [1].
 */
public class RecordSet  implements ASN1Value {

	final static Tag sequenceTag = SEQUENCE.TAG;
	
	private INTEGER firstPart;
	private INTEGER secondPart;
	private INTEGER thirdPart;
	
	
	public INTEGER getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(INTEGER thirdPart) {
		this.thirdPart = thirdPart;
	}

	public INTEGER getSecondPart() {
		return secondPart;
	}

	public void setSecondPart(INTEGER secondPart) {
		this.secondPart = secondPart;
	}

	public INTEGER getFirstPart() {
		return firstPart;
	}

	public void setFirstPart(INTEGER firstPart) {
		this.firstPart = firstPart;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {

		encode(sequenceTag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		// The untagged part must come before [0] and [1] so that the decoder's template meets the
		// elements in the same order.
		SEQUENCE sequence = new SEQUENCE();
		if(null != firstPart) {
			sequence.addElement(firstPart);
		}
		if(null != secondPart) {
			sequence.addElement(new Tag(0L), secondPart);
		}
		if(null != thirdPart) {
			sequence.addElement(new Tag(1L), thirdPart);
		}		
		// The given tag replaces the universal SEQUENCE tag that encode(OutputStream) passes.
		sequence.encode(tag, ostream);
	}

	@Override
	public Tag getTag() {
		return sequenceTag;
	}

	/**
	 * A single decoder instance is shared by every caller of getDecoder.
	 */
	private static final RecordDecoder2 decoder = new RecordDecoder2(); 
	
	/**
	 * @return the decoder
	 */
	public static RecordDecoder2 getDecoder() {
		return decoder;
	}
}
