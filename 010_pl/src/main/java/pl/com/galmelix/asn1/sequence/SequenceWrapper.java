/*
 * Wraps an Envelope in a jss CHOICE with tag number 0 and forwards tag lookup and encoding to it.
 * The static block creates a two-slot XmlElement array, publishes it through setElements, and
 * fills a five-entry label table used by toString. SequencePair.toString reads the same static
 * array, so replacing it with null changes the text output of both classes.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlElement;

public class SequenceWrapper implements ASN1Value {

	private pl.com.galmelix.asn1.envelope.Envelope contents;
	private org.mozilla.jss.asn1.CHOICE encoded;

	public SequenceWrapper(pl.com.galmelix.asn1.envelope.Envelope dName) {
		super();
		this.contents = dName;
		// The CHOICE is built once here; later changes to contents would not alter what is
		// encoded.
		this.encoded = new org.mozilla.jss.asn1.CHOICE(new Tag(0L), dName);
	}

	@Override
	public Tag getTag() {
		return encoded.getTag();
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encoded.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		// The tag argument is ignored, and encoding uses the CHOICE's own tag.
		this.encode(ostream);
	}

	@Override
	public String toString() {
		XmlElement[] localelements = getElements();
		StringBuilder builder = new StringBuilder();
		builder.append(labels[4]);
		// The constructor always sets encoded, so it is printed exactly when elements is non-null.
		// The contents part is printed whenever contents is non-null.
		if (localelements != null) {
			if (encoded != null) {
				builder.append(labels[0]);
				builder.append(encoded);
				builder.append(labels[2]);
			}
		}
		if (contents != null) {
			builder.append(labels[3]);
			builder.append(contents);
		}
		builder.append(labels[1]);

		return builder.toString();
	}

	public pl.com.galmelix.asn1.envelope.Envelope getContents() {
		return contents;
	}

	private final static String[] labels;
	/**
	 * A mutable static with no synchronisation, shared with SequencePair through getElements.
	 */
	private static XmlElement[] elements = null;

	public static void setElements(XmlElement[] values) {
		elements = values;
	}

	public static XmlElement[] getElements() {
		return elements;
	}

	static {
		String[] result = new String[5];
		XmlElement[] elementArray = new XmlElement[2];
		int count = 0;
		// Published before the label loop runs, so the array is in place by the time labels are
		// built.
		setElements(elementArray);

		// two packed strings; each segment is preceded by its length character
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 7;
		int position = -1;
		int key = 102;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 16;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			// The second string is read the same way, again starting with length 7 but using key
			// 101.
			segmentLength = 7;
			position = -1;
			key = 101;
		}
		labels = result;
	}
}
