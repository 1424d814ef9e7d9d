/*
 * Holds a ListSummary, a SignatureContext and a ServiceDetails behind getters and setters.
 * serialize writes two entries of the string table built by the static block, using the inherited
 * dirty flag, and its output does not depend on the three parts.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.signature.ListSummary;
import pl.com.galmelix.signature.ServiceDetails;
import pl.com.galmelix.signature.SignatureContext;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public class TripleSection extends AbstractXmlNode {

	/**
	 * Same table entry that serialize passes to writeOpenTag, so callers can match it against the
	 * written element.
	 */
	public static final String TAG_NAME;

	private ListSummary firstPart;
	private SignatureContext secondPart;
	private ServiceDetails thirdPart;
	private static final String[] strings;

	public ListSummary getFirstPart() {
		return firstPart;
	}

	public void setFirstPart(ListSummary firstPart) {
		this.firstPart = firstPart;
	}

	public SignatureContext getSecondPart() {
		return secondPart;
	}

	public void setSecondPart(SignatureContext secondPart) {
		this.secondPart = secondPart;
	}

	public ServiceDetails getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ServiceDetails thirdPart) {
		this.thirdPart = thirdPart;
	}

	public byte[] serialize(String leadingIndent, String xmlns) {
		XmlWriter writer = new XmlWriter(leadingIndent, xmlns);
		writer.writePrefixed(strings[1], dirty);
		writer.writeOpenTag(strings[0]);

		return writer.getOutput();
	}

	// Decodes the packed string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0016';
		int position = -1;
		int key = 113;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 61;
						break;
					}
					case 1: {
						mask = 117;
						break;
					}
					case 2: {
						mask = 116;
						break;
					}
					case 3: {
						mask = 115;
						break;
					}
					case 4: {
						mask = 108;
						break;
					}
					case 5: {
						mask = 125;
						break;
					}
					default: {
						mask = 93;
					}
				}
				// The mask cycles with index % 7; at index 7 it restarts at 61, so that char is
				// XORed with 113 ^ 61 = 76.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char right after each chunk gives the next chunk's length; the first length, 22,
			// is set above.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
		TAG_NAME = strings[0];
	}
}
