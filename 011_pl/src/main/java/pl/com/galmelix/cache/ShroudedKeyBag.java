/*
 * Holds an algorithm identifier, two octet strings and an integer, and encodes them as a SEQUENCE
 * in that order. As the constructor stores each part, it also adds it to a SEQUENCE held in the
 * encoder field, so encode only has to write that SEQUENCE under the requested tag. A static
 * initializer builds the four labels that toString prints. It also sets the default tag and the
 * shared ShroudedKeyBagDecoder, which reads the same four-element layout back.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.util.ByteArrayUtil;

public class ShroudedKeyBag implements ASN1Value {
	private AlgorithmIdentifier type;
	private OCTET_STRING first;
	private OCTET_STRING second;
	private INTEGER attributes;
	/**
	 * Filled once by the constructor with the same objects the getters return, and not changed
	 * afterwards.
	 */
	private SEQUENCE encoder = new SEQUENCE();
	/**
	 * Four text labels built by the static initializer; toString places one before each field.
	 */
	private static final String[] labels;

	static {
		// Builds the labels from packed text. The length of each chunk is stored as a character
		// just ahead of it, and each character of a chunk is XORed with the pass key combined with
		// a mask chosen by its index modulo 7. A first pass fills the first labels; then a second
		// source, key and chunk length take over. When the mode-0 pass runs out of input, it
		// publishes labels and sets tag and decoder before leaving the outer loop.
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		outer: while (true) {
			int key = 105;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int limit = chars.length;
				int index = 0;
				char[] buffer = chars;
				int seed = key;
				int ready;
				if (limit <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (mode) {
								case 0:
									decoded[count++] = value;
									// Moves past the chunk just stored. The character found there
									// gives the next chunk's length, and reaching the end of the
									// source ends this pass.
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									// The static finals tag and decoder are assigned here, before
									// the block exits, so getDefaultTag and getDecoder never see
									// them unset.
									labels = decoded;
									tag = SEQUENCE.TAG;
									decoder = new ShroudedKeyBagDecoder();
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\u0010';
									position = -1;
									break;
							}
							key = 114;
							position++;
							chunk = source.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int xorKey = seed;
					char[] target = buffer;
					int at = index;
					while (true) {
						char current = target[at];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 95;
								break;
							case 1:
								mask = 10;
								break;
							case 2:
								mask = 116;
								break;
							case 3:
								mask = 65;
								break;
							case 4:
								mask = 91;
								break;
							case 5:
								mask = 61;
								break;
							default:
								mask = 68;
								break;
						}
						target[at] = (char) (current ^ (xorKey ^ mask));
						index++;
						// seed holds the pass key, which is nonzero in both passes (105 and 114).
						// So each step XORs exactly one character and then goes back to the length
						// check.
						if (seed != 0) {
							ready = 1;
							break;
						}
						xorKey = seed;
						target = buffer;
						at = seed;
					}
				}
			}
		}
	}

	/**
	 * @return the type
	 */
	public AlgorithmIdentifier getType() {
		return type;
	}

	/**
	 * @return the first
	 */
	public OCTET_STRING getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public OCTET_STRING getSecond() {
		return second;
	}

	/**
	 * @return the attributes
	 */
	public INTEGER getAttributes() {
		return attributes;
	}


	public ShroudedKeyBag(AlgorithmIdentifier type, OCTET_STRING first, OCTET_STRING second, INTEGER attributes) {
		this.type = type;
		// Parts are appended in field order, which must match ShroudedKeyBagDecoder's template for
		// a value to survive a round trip.
		this.encoder.addElement(type);
		this.first = first;
		this.encoder.addElement(first);
		this.second = second;
		this.encoder.addElement(second);
		this.attributes = attributes;
		this.encoder.addElement(attributes);
	}
	
    @Override
    public String toString() {
        try {
            StringBuilder builder
                = new StringBuilder();
            // Labels are used in the order 3, 0, 2, 1, and the two octet strings are shown as hex.
            return builder
                .append(labels[3]).append(getType().getOID().toDottedString())
                .append(labels[0]).append(ByteArrayUtil.toHexString(first.toByteArray()))
                .append(labels[2]).append(ByteArrayUtil.toHexString(second.toByteArray()))
                .append(labels[1]).append(attributes.toString())
                .toString();
       } catch (Exception e) {
            // Any failure, such as a null part, prints the stack trace and returns an empty string
            // instead of throwing.
            e.printStackTrace();
        }
        return "";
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
		// The tag argument replaces only the outer SEQUENCE tag; the four elements keep their own
		// encodings.
		encoder.encode(tag, ostream);
	}

	/**
	 * @return the decoder
	 */
	public static ShroudedKeyBagDecoder getDecoder() {
		return decoder;
	}

	/**
	 * @return the tag
	 */
	static Tag getDefaultTag() {
		return tag;
	}
	
	private static final Tag tag;
	private static final ShroudedKeyBagDecoder decoder;

}
