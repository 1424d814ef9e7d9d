/*
 * Holds a table of signature-format name strings built once at class load, and uses it to classify
 * format values and to read and write one XML element. The static initializer fills constantNames
 * from masked chunks, then copies entries into the public constants. decode accepts only a node
 * whose local name matches one table entry and stores the node's first child text as the value.
 * The is* checks compare a value case-insensitively against groups of entries, and the size of
 * each group depends on a flag read from DataObject. encodeXML builds output under the same entry
 * that ELEMENT_NAME holds.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureFormat extends TransformBase {

	/**
	 * Filled only by the static initializer. Every public constant and every comparison below
	 * indexes into it, so the order of its entries must not change.
	 */
	private static final String[] constantNames;

	public static final String FORMAT_14;

	public static final String FORMAT_24;

	public static final String FORMAT_45;

	public static final String FORMAT_46;

	public static final String FORMAT_59;

	public static final String FORMAT_30;

	public static final String FORMAT_3;

	public static final String ELEMENT_NAME;

	public static final String FORMAT_50;

	public static final String FORMAT_66;

	public static final String FORMAT_5;

	public static final String FORMAT_6;

	public static final String FORMAT_47;

	public static final String FORMAT_35;

	public static final String FORMAT_16;

	public static final String FORMAT_62;

	public static final String FORMAT_22;

	public static final String FORMAT_31;

	public static final String FORMAT_26;

	public static final String FORMAT_13;

	public static final String FORMAT_40;

	public static final String FORMAT_65;

	public static final String FORMAT_1;

	public static final String FORMAT_10;

	public static final String FORMAT_9;

	public static final String FORMAT_42;

	public static final String FORMAT_7;

	public static final String FORMAT_23;

	public static final String FORMAT_33;

	public static final String FORMAT_51;

	public static final String FORMAT_8;

	public static final String FORMAT_19;

	public static final String FORMAT_52;

	public static final String FORMAT_17;

	public static final String FORMAT_39;

	public static final String FORMAT_18;

	public static final String FORMAT_27;

	public static final String FORMAT_56;

	public static final String FORMAT_29;

	public static final String FORMAT_70;

	public byte[] encodeXML(String signatureValue, String formatValue) {
		// Index 55 is the same entry that ELEMENT_NAME holds.
		return build(constantNames[55], signatureValue, formatValue);
	}

	public static SignatureFormat decode(Node node) throws XmlException {
		// The flag is read before the name check, but it only decides whether the child text is
		// kept or replaced by an empty value.
		boolean enabled = DataObject.isEnabled();
		String localName = node.getLocalName();
		// Any other local name ends in an XmlException whose message is entry 67.
		if (localName.equals(constantNames[37])) {
			SignatureFormat format = new SignatureFormat();
			format.setNode(node);
			// Only the first child is read. A missing child, or a disabled flag, gives an empty
			// value rather than null.
			Node valNode = node.getChildNodes().item(0);
			try {
				if (enabled && valNode != null) {
					format.setValue(XmlSerializer.passThrough(valNode.getNodeValue()));
				} else {
					format.setValue("");
				}
			} catch (XmlException e) {
				// rethrow hands back the same instance, so the caller gets the original exception
				// unchanged.
				throw rethrow(e);
			}
			return format;
		} else {
			throw new XmlException(constantNames[67]);
		}
	}

	public static boolean isXAdes(String value) {
		boolean disabled = DataObject.isDisabled();
		// When the flag is not disabled, any of twelve entries matches. Otherwise only entry 54
		// does. The value must be non-null, or equalsIgnoreCase throws NullPointerException.
		if (!disabled ? !(!value.equalsIgnoreCase(constantNames[54]) && !value.equalsIgnoreCase(constantNames[15]) && !value.equalsIgnoreCase(constantNames[11]) && !value.equalsIgnoreCase(constantNames[60]) && !value.equalsIgnoreCase(constantNames[36]) && !value.equalsIgnoreCase(constantNames[58]) && !value.equalsIgnoreCase(constantNames[28]) && !value.equalsIgnoreCase(constantNames[20]) && !value.equalsIgnoreCase(constantNames[38]) && !value.equalsIgnoreCase(constantNames[49]) && !value.equalsIgnoreCase(constantNames[25]) && !value.equalsIgnoreCase(constantNames[69])) : value.equalsIgnoreCase(constantNames[54])) {
			return true;
		}
		return false;
	}

	public static boolean isPkcs7(String value) {
		boolean enabled = DataObject.isEnabled();
		// Unlike isXAdes, this test depends on isEnabled. With the flag set, eight entries are
		// accepted. Without it, only entry 34 is.
		if (enabled ? !(!value.equalsIgnoreCase(constantNames[34]) && !value.equalsIgnoreCase(constantNames[48]) && !value.equalsIgnoreCase(constantNames[21]) && !value.equalsIgnoreCase(constantNames[0]) && !value.equalsIgnoreCase(constantNames[63]) && !value.equalsIgnoreCase(constantNames[2]) && !value.equalsIgnoreCase(constantNames[64]) && !value.equalsIgnoreCase(constantNames[4])) : value.equalsIgnoreCase(constantNames[34])) {
			return true;
		}
		return false;
	}

	public static boolean isPAdES(String value) {
		boolean enabled = DataObject.isEnabled();
		// Five entries are accepted with the flag set, and only entry 44 without it.
		if (enabled ? !(!value.equalsIgnoreCase(constantNames[44]) && !value.equalsIgnoreCase(constantNames[43]) && !value.equalsIgnoreCase(constantNames[57]) && !value.equalsIgnoreCase(constantNames[32]) && !value.equalsIgnoreCase(constantNames[12])) : value.equalsIgnoreCase(constantNames[44])) {
			return true;
		}
		return false;
	}

	public static boolean isASIC(String value) {
		boolean disabled = DataObject.isDisabled();
		// Four entries are accepted when the flag is not disabled, and only entry 68 otherwise.
		if (!disabled ? !(!value.equalsIgnoreCase(constantNames[68]) && !value.equalsIgnoreCase(constantNames[53]) && !value.equalsIgnoreCase(constantNames[61]) && !value.equalsIgnoreCase(constantNames[41])) : value.equalsIgnoreCase(constantNames[68])) {
			return true;
		}
		return false;
	}

	private static XmlException rethrow(XmlException e) {
		return e;
	}

	static {
		// The table holds 71 slots. More chunks than that would overflow the array, and fewer
		// would leave trailing slots null.
		String[] table = new String[71];
		int count = 0;

		// Decodes the string table: length-prefixed chunks, each XOR-masked with a
		// per-block base value and a seven-entry key; the second block uses base 11.
		String data = "";
		int dataLength = data.length();
		int[] dataSwitcher = new int[] { 116, 27, 38, 62, 34, 21, 30 };
		int phraseLength = 8;
		// Starting at -1 lets the increment at the top of the loop step over each chunk's length
		// character. The first chunk has no prefix, so its length is preset.
		int cursorPos = -1;
		int shift = 81;
		boolean secondBlock = false;

		while (true) {
			cursorPos++;
			String phraseRaw = data.substring(cursorPos, cursorPos
					+ phraseLength);
			char[] charRaw = phraseRaw.toCharArray();
			int i = 0;
			do {
				// Each character is masked with the block base XOR the key entry at the
				// character's position modulo seven. The position restarts at zero for every
				// chunk.
				charRaw[i] = (char) (charRaw[i] ^ (shift
						^ dataSwitcher[i % dataSwitcher.length]));
				i++;
			} while (i < charRaw.length);
			// Interning makes each entry the same instance as any equal string constant in the
			// JVM.
			String phrase = new String(charRaw).intern();
			table[count++] = phrase;
			cursorPos = cursorPos + phraseLength;
			if (cursorPos < dataLength) {
				// The character just after a chunk is read as the length of the next chunk.
				phraseLength = data.charAt(cursorPos);
			} else if (!secondBlock) {
				secondBlock = true;
				// The second block is read the same way but uses its own data, a preset first
				// length of 12 and a different base.
				data = "";
				dataLength = data.length();
				cursorPos = -1;
				phraseLength = 0xC;
				shift = 11;
			} else {
				break;
			}
		}

		constantNames = table;

		// Every constant copies the table entry with the same index, except ELEMENT_NAME, which
		// takes entry 55. These copies must come after constantNames is assigned.
		FORMAT_62 = constantNames[62];
		FORMAT_22 = constantNames[22];
		FORMAT_40 = constantNames[40];
		FORMAT_46 = constantNames[46];
		ELEMENT_NAME = constantNames[55];
		FORMAT_3 = constantNames[3];
		FORMAT_51 = constantNames[51];
		FORMAT_1 = constantNames[1];
		FORMAT_10 = constantNames[10];
		FORMAT_42 = constantNames[42];
		FORMAT_31 = constantNames[31];
		FORMAT_23 = constantNames[23];
		FORMAT_47 = constantNames[47];
		FORMAT_14 = constantNames[14];
		FORMAT_5 = constantNames[5];
		FORMAT_6 = constantNames[6];
		FORMAT_35 = constantNames[35];
		FORMAT_7 = constantNames[7];
		FORMAT_45 = constantNames[45];
		FORMAT_50 = constantNames[50];
		FORMAT_30 = constantNames[30];
		FORMAT_33 = constantNames[33];
		FORMAT_13 = constantNames[13];
		FORMAT_16 = constantNames[16];
		FORMAT_9 = constantNames[9];
		FORMAT_19 = constantNames[19];
		FORMAT_24 = constantNames[24];
		FORMAT_17 = constantNames[17];
		FORMAT_59 = constantNames[59];
		FORMAT_29 = constantNames[29];
		FORMAT_39 = constantNames[39];
		FORMAT_8 = constantNames[8];
		FORMAT_27 = constantNames[27];
		FORMAT_66 = constantNames[66];
		FORMAT_52 = constantNames[52];
		FORMAT_65 = constantNames[65];
		FORMAT_56 = constantNames[56];
		FORMAT_18 = constantNames[18];
		FORMAT_26 = constantNames[26];
		FORMAT_70 = constantNames[70];
	}
}
