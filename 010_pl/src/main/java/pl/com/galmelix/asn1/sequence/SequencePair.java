/*
 * Holds two GeneralizedTime values as an ASN.1 SEQUENCE. The jss SEQUENCE is built once in the
 * constructor, and both encode calls are forwarded to it. getTag reports the universal SEQUENCE
 * tag held in EMPTY_ID. toString builds a labelled text form from a static label table filled at
 * class load. Which parts it shows depends on the element array shared through SequenceWrapper.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.xml.XmlElement;

public class SequencePair implements ASN1Value {

	/**
	 * This initial instance is replaced in the constructor, so only the constructor's SEQUENCE is
	 * ever encoded.
	 */
	private SEQUENCE encoder = new SEQUENCE();

	private GeneralizedTime first;
	private GeneralizedTime second;

	public GeneralizedTime getFirst() {
		return first;
	}

	public GeneralizedTime getSecond() {
		return second;
	}

	public SequencePair(GeneralizedTime first, GeneralizedTime second) {
		super();
		this.encoder = new SEQUENCE();
		this.second = second;
		this.first = first;
		// Adding first before second fixes their order in the DER output; later changes to the
		// fields would not reach the encoder.
		this.encoder.addElement(first);
		this.encoder.addElement(second);
	}
	
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encoder.encode(ostream);

	}

	/**
	 * Set to SEQUENCE.TAG in the static block, so getTag reports a plain SEQUENCE tag.
	 */
	public final static Tag EMPTY_ID;

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		encoder.encode(tag, ostream);
	}

	@Override
	public Tag getTag() {
		return SequencePair.EMPTY_ID;
	}

	private static final SequencePairFactory factory;

	public static SequencePairFactory getFactory() {
		return factory;
	}

	@Override
	public String toString(){
		XmlElement[] localelements = SequenceWrapper.getElements();
		StringBuilder builder = new StringBuilder();	
		builder.append(labels[2]);
		// The do/while(false) runs once, and break lets it skip its body. If elements is null, now
		// stays equal to first, so label 0 and second are appended whenever first is non-null.
		// Otherwise, first is appended between labels 4 and 1 if non-null, then second after label
		// 0 if non-null.
		GeneralizedTime now = first;
		do{
			if(localelements == null)
				break;
			if(now != null){
				builder.append(labels[4]);
				builder.append(first);
				builder.append(labels[1]);
			}
			now = second;
		} while(false);
		if(now != null){
			builder.append(labels[0]);
			builder.append(second);				
		}
		builder.append(labels[3]);
		
		return builder.toString();
	}

	private static final String[] labels;

	static {
		String[] result = new String[5];
		int count = 0;

		// two packed strings; each segment is preceded by its length character
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 13;
		// Starting at -1 lets the position++ at the top of each pass land on 0 first. On later
		// passes it steps over the length character read at the end of the previous segment.
		int position = -1;
		int key = 88;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 115;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Labels are stored in decoding order, so the indices used in toString depend on this
			// sequence.
			result[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				// The character right after a segment is its successor's length. When the first
				// string runs out, the loop restarts on the second string with length 3 and key
				// 110, and a second exhaustion ends it.
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = 3;
			position = -1;
			key = 110;
		}
		labels = result;
		EMPTY_ID = SEQUENCE.TAG;
		factory = new SequencePairFactory();
	}
}
