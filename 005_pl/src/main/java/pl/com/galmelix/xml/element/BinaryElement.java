/*
 * Builds an element from a DOM node and checks strings, ignoring case, against fixed word sets
 * held in a string table. The static initializer fills the names table once, and the public TAG
 * constants are copies of chosen entries from it. fromNode checks the node's local name against
 * one entry, stores the node, and sets the key from the first child's value. decodeBytes passes
 * TAG_26 and its own arguments to the inherited signBytes.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class BinaryElement extends BaseEngine {

	public static final String TAG_26;
	public static final String TAG_37;
	public static final String TAG_60;
	public static final String TAG_35;
	public static final String TAG_5;
	public static final String TAG_53;
	public static final String TAG_3;
	public static final String TAG_50;
	public static final String TAG_48;
	public static final String TAG_67;
	public static final String TAG_41;
	public static final String TAG_24;
	public static final String TAG_59;
	public static final String TAG_40;
	public static final String TAG_68;
	public static final String TAG_0;
	public static final String TAG_30;
	public static final String TAG_69;
	public static final String TAG_43;
	public static final String TAG_65;
	public static final String TAG_11;
	public static final String TAG_15;
	public static final String TAG_58;
	public static final String TAG_25;
	public static final String TAG_19;
	public static final String TAG_17;
	public static final String TAG_47;
	public static final String TAG_62;
	public static final String TAG_42;
	public static final String TAG_45;
	public static final String TAG_10;
	public static final String TAG_32;
	public static final String TAG_33;
	public static final String TAG_22;
	public static final String TAG_18;
	public static final String TAG_31;
	public static final String TAG_20;
	public static final String TAG_56;
	public static final String TAG_54;
	public static final String TAG_12;

	/**
	 * Seventy-one strings built in the static block; the methods read them by fixed index, and
	 * some are exposed as TAG constants.
	 */
	private static final String names[];

	/**
	 * Passes TAG_26 first and both parameters unchanged to signBytes from BaseEngine, returning
	 * its result.
	 */
	public byte[] decodeBytes(String indentation, String encoding) {
		return signBytes(TAG_26, indentation, encoding);
	}

	public static BinaryElement fromNode(Node node) throws XmlException {
		// Exact, case-sensitive comparison, unlike the isX checks below; any other local name ends
		// with an XmlException whose message is names[7].
		if (!node.getLocalName().equals(names[70])) {
			throw new XmlException(names[7]);
		} else {
			BinaryElement binaryelement = new BinaryElement();
			binaryelement.setNode(node);
			// Only the first child is read; item(0) gives null when the node has no children,
			// which sends control to the empty-key branch.
			Node node1 = node.getChildNodes().item(0);
			try {
				if (node1 != null) {
					binaryelement.setKey(XmlSerializer.passThrough(node1
							.getNodeValue()));
				} else {
					binaryelement.setKey("");
				}
			} catch (XmlException xmlexception) {
				// wrapException returns its argument unchanged, so this rethrows the same
				// exception object with its original stack trace.
				throw wrapException(xmlexception);
			}
			return binaryelement;
		}
	}

	/**
	 * True when value matches any of twelve table entries, ignoring case; checking stops at the
	 * first match, and a null value throws NullPointerException.
	 */
	public static boolean isTrueLiteral(String value) {
		boolean matches = value.equalsIgnoreCase(names[28]);
		if (!matches) {
			matches = value.equalsIgnoreCase(names[36]);
			if (!matches) {
				matches = value.equalsIgnoreCase(names[66]);
				if (!matches) {
					matches = value.equalsIgnoreCase(names[63]);
					if (!matches) {
						matches = value.equalsIgnoreCase(names[9]);
						if (!matches) {
							matches = value.equalsIgnoreCase(names[8]);
							if (!matches) {
								matches = value.equalsIgnoreCase(names[55]);
								if (!matches) {
									matches = value.equalsIgnoreCase(names[21]);
									if (!matches) {
										matches = value.equalsIgnoreCase(names[29]);
										if (!matches) {
											matches = value.equalsIgnoreCase(names[4]);
											if (!matches) {
												matches = value.equalsIgnoreCase(names[13]);
												if (!matches)
													matches = value
															.equalsIgnoreCase(names[52]);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return matches;
	}

	/**
	 * Same pattern as isTrueLiteral, over eight entries.
	 */
	public static boolean isNullLiteral(String value) {
		boolean matches = value.equalsIgnoreCase(names[46]);
		if (!matches) {
			matches = value.equalsIgnoreCase(names[38]);
			if (!matches) {
				matches = value.equalsIgnoreCase(names[16]);
				if (!matches) {
					matches = value.equalsIgnoreCase(names[34]);
					if (!matches) {
						matches = value.equalsIgnoreCase(names[23]);
						if (!matches) {
							matches = value.equalsIgnoreCase(names[57]);
							if (!matches) {
								matches = value.equalsIgnoreCase(names[39]);
								if (!matches)
									matches = value.equalsIgnoreCase(names[27]);
							}
						}
					}
				}
			}
		}
		return matches;
	}

	/**
	 * Same pattern, over five entries.
	 */
	public static boolean isNumericType(String value) {
		boolean matches = value.equalsIgnoreCase(names[6]);
		if (!matches) {
			matches = value.equalsIgnoreCase(names[1]);
			if (!matches) {
				matches = value.equalsIgnoreCase(names[44]);
				if (!matches) {
					matches = value.equalsIgnoreCase(names[2]);
					if (!matches)
						matches = value.equalsIgnoreCase(names[61]);
				}
			}
		}
		return matches;
	}

	/**
	 * Same pattern, over four entries.
	 */
	public static boolean isPatternType(String value) {
		boolean matches = value.equalsIgnoreCase(names[64]);
		if (!matches) {
			matches = value.equalsIgnoreCase(names[14]);
			if (!matches) {
				matches = value.equalsIgnoreCase(names[49]);
				if (!matches)
					matches = value.equalsIgnoreCase(names[51]);
			}
		}
		return matches;
	}

	private static XmlException wrapException(XmlException xmlexception) {
		return xmlexception;
	}

	// decodes the string table: two encoded blocks of length-prefixed chunks
	static {
		String table[] = new String[71];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first block reads its first chunk with length 8 and key 45; later chunk lengths come
		// from the data itself.
		char chunkLength = '\b';
		int pos = -1;
		int key = 45;
		boolean secondBlock = false;
		while (true) {
			// Starting pos at -1 makes the first chunk begin at 0; for later chunks this step
			// skips the length character that comes before them.
			pos++;
			char chars[] = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 3;
					break;

				case 1:
					mask = 8;
					break;

				case 2:
					mask = 40;
					break;

				case 3:
					mask = 102;
					break;

				case 4:
					mask = 122;
					break;

				case 5:
					mask = 47;
					break;

				default:
					mask = 57;
					break;
				}
				// Each character is XORed with key ^ mask, where the mask cycles through seven
				// values by index % 7; for example, index 3 in the first block uses 45 ^ 102 = 75.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = (new String(chars)).intern();
			// pos now points at the next length character, and its char value sets the next
			// chunk's length while data remains.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// Once the first block is used up, the loop restarts on a second block with chunk
			// length 9 and key 20; the loop ends after the second block.
			if (secondBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\t';
			pos = -1;
			key = 20;
			secondBlock = true;
		}
		// The final static TAG fields can only be assigned here, after the table is filled.
		names = table;
		TAG_15 = names[15];
		TAG_18 = names[18];
		TAG_12 = names[12];
		TAG_35 = names[35];
		TAG_19 = names[19];
		TAG_50 = names[50];
		TAG_22 = names[22];
		TAG_33 = names[33];
		TAG_26 = names[26];
		TAG_41 = names[41];
		TAG_48 = names[48];
		TAG_10 = names[10];
		TAG_53 = names[53];
		TAG_43 = names[43];
		TAG_59 = names[59];
		TAG_42 = names[42];
		TAG_30 = names[30];
		TAG_58 = names[58];
		TAG_24 = names[24];
		TAG_3 = names[3];
		TAG_69 = names[69];
		TAG_37 = names[37];
		TAG_25 = names[25];
		TAG_65 = names[65];
		TAG_54 = names[54];
		TAG_40 = names[40];
		TAG_45 = names[45];
		TAG_62 = names[62];
		TAG_5 = names[5];
		TAG_11 = names[11];
		TAG_31 = names[31];
		TAG_60 = names[60];
		TAG_20 = names[20];
		TAG_17 = names[17];
		TAG_32 = names[32];
		TAG_56 = names[56];
		TAG_67 = names[67];
		TAG_68 = names[68];
		TAG_0 = names[0];
		TAG_47 = names[47];
	}

}
