/*
 * Holds two label strings for this package's resource types and writes a resource through the
 * inherited buildEnvelope, passing the first label with the caller's arguments. The static
 * initializer builds the labels once, before any instance exists, and the second label becomes the
 * public namespace constant.
 */
package pl.com.galmelix.xml.element2;

public abstract class BaseResource extends
		pl.com.galmelix.xml.signature.AbstractEnvelopeSealer {
	public static final String namespace;
	private static final String[] labels;

	/**
	 * BinaryResource overrides this and writes its own element rather than calling buildEnvelope.
	 */
	public byte[] serialize(final String docfile, final String encoding) {
		return buildEnvelope(labels[0], docfile, encoding);
	}
	
	// Decodes the packed label strings.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int length = "".length();
		int segmentLength = 12;
		int pos = -1;
		while (true) {
			pos++;
			char[] word = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0 :
						mask = 16;
						break;
					case 1 :
						mask = 89;
						break;
					case 2 :
						mask = 108;
						break;
					case 3 :
						mask = 109;
						break;
					case 4 :
						mask = 103;
						break;
					case 5 :
						mask = 95;
						break;
					default :
						mask = 8;
						break;
				}
				// Each character is XORed with 121 combined with a mask picked by its index modulo
				// 7, so the masks repeat every seven characters.
				word[j] = (char) (word[j] ^ (121 ^ mask));
				j++;
			} while (j < word.length);
			decoded[count++] = new String(word).intern();
			pos += segmentLength;
			if (pos >= length) {
				break;
			}
			// The first segment has a fixed length of 12; each later segment's length is the
			// character right after the previous segment.
			segmentLength = packed.charAt(pos);
		}
		labels = decoded;
		namespace = labels[1];
	}
}
