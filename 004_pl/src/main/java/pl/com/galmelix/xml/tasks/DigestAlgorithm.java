/*
 * Builds a three-entry string table once at class load. The first entry names the element when
 * writing; the second is the local name a read element must have, and the third is the error text
 * used when it does not match. decode checks that name, attaches the DOM node and takes the text
 * of its first child as the value, keeping it only when DataObject.isEnabled() returns true.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class DigestAlgorithm extends TransformBase {

    private static final String[] digestStrings;

	static {
		// Each decoded segment adds one entry and the loop stops only when the data runs out, so
		// the number of segments must not exceed this size.
		String[] rawStrings = new String[3];
		int stringRawIndex = 0;
		String data = "";
	    int dataLen = data.length();
	    // start begins at -1 so the increment at the top of the loop lands on 0 for the first
	    // segment and, on later passes, steps over the length character read at the end of the
	    // previous pass.
	    int start = -1;
	    int dataLimit = 15;
	    int xorKey = 0x33;
		while (true) {
			start++;
		    String substr = data.substring(start, start + dataLimit);
			char[] chars = substr.toCharArray();
			int symbolIndex = 0;
			// every character of the segment is XOR-decoded with the key and a seven-entry table
			do {
				char symbol = chars[symbolIndex];
				// The key depends on the position modulo 7; for example, index 9 uses case 2 and
				// index 14 uses case 0.
				switch (symbolIndex % 7) {
					case 0: symbol ^= (char) (xorKey ^ 0x4C); break;
					case 1: symbol ^= (char) (xorKey ^ 0x42); break;
					case 2: symbol ^= (char) (xorKey ^ 0x5A); break;
					case 3: symbol ^= (char) (xorKey ^ 0x76); break;
					case 4: symbol ^= (char) (xorKey ^ 0x47); break;
					case 5: symbol ^= (char) (xorKey ^ 0x5A); break;
					default: symbol ^= (char) (xorKey ^ 0x05);
				}
				chars[symbolIndex++] = symbol;
			} while (symbolIndex < chars.length);
			rawStrings[stringRawIndex++] = new String(chars).intern();
			start += dataLimit;
			if (start >= dataLen) {
				break;
			}
			// The character right after a segment gives the next segment's length as its code
			// value; for example, after the first segment (0 to 14) start is 15, the char there
			// sets dataLimit, and the next segment runs from 16 to 15+dataLimit.
			dataLimit = data.charAt(start);
		}
		digestStrings = rawStrings;
	}

    public DigestAlgorithm() {
    }

    /* Sets value to specified. */
    public DigestAlgorithm(String value) {
        this.value = value;
    }

	/**
	 * Declared after the static block, so Java's textual initialization order has already filled
	 * digestStrings when this reads it.
	 */
	public static final String digestAlgorithmName = digestStrings[0];

	public byte[] encodeXML(String name, String format) {
		return build(digestStrings[0], name, format);
	}

	public static DigestAlgorithm decode(Node node) throws XmlException {
		// The same flag decides whether a missing child is accepted as a null value and whether
		// the value read from the child is kept.
		boolean readNull = DataObject.isEnabled();
		if (!node.getLocalName().equals(digestStrings[1]))
			throw new XmlException(digestStrings[2]);
		DigestAlgorithm nDigestAlgorithm = new DigestAlgorithm();
		nDigestAlgorithm.setNode(node);
		// Only the first child is read; for an element with text content that is normally its text
		// node.
		Node valueNode = node.getChildNodes().item(0);
		if (readNull && valueNode == null) {
			nDigestAlgorithm.setValue(null);
			return nDigestAlgorithm;
		}
		nDigestAlgorithm.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
		if (!readNull) {
			nDigestAlgorithm.setValue(null);
		}
		return nDigestAlgorithm;
	}

}
