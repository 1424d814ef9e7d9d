package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.j;

/**
 * Sequence of three optional parts: the first untagged, the second
 * tagged [0] and the third tagged [1].
 */
public class RecordSet  implements j {

	final static af sequenceTag = aa.d;
	
	private ar firstPart;
	private ar secondPart;
	private ar thirdPart;
	
	
	public ar getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ar thirdPart) {
		this.thirdPart = thirdPart;
	}

	public ar getSecondPart() {
		return secondPart;
	}

	public void setSecondPart(ar secondPart) {
		this.secondPart = secondPart;
	}

	public ar getFirstPart() {
		return firstPart;
	}

	public void setFirstPart(ar firstPart) {
		this.firstPart = firstPart;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {

		a(sequenceTag, ostream);
	}

	@Override
	public void a(af tag, OutputStream ostream)
			throws IOException {
		aa sequence = new aa();
		if(null != firstPart) {
			sequence.a(firstPart);
		}
		if(null != secondPart) {
			sequence.a(new af(0L), secondPart);
		}
		if(null != thirdPart) {
			sequence.a(new af(1L), thirdPart);
		}		
		sequence.a(tag, ostream);
	}

	@Override
	public af a_3() {
		return sequenceTag;
	}

	private static final RecordDecoder2 decoder = new RecordDecoder2(); 
	
	/**
	 * @return the decoder
	 */
	public static RecordDecoder2 getDecoder() {
		return decoder;
	}
}
