/*
 * Turns a DOM element into a flat string-to-string map. parse checks the element's local name,
 * then passes each matching child to StringPair.parse and stores its key and value. The element
 * names and the error text come from NAMES, which the static block fills, so that block must
 * finish first. AttrEntry.marker() gates the walk: when it is null and the element has children,
 * an Options holding its default empty map is returned at once.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Options extends XmlNodeBase {

	public static final String ELEMENT_A;
	/**
	 * Defaults to an empty map, so getEntries never yields null unless setEntries is given null.
	 * The setter stores the reference it receives.
	 */
	private HashMap<String, String> entries = new HashMap<String, String>();
	/**
	 * parse uses entries 0, 1 and 3, and ELEMENT_A aliases entry 2.
	 */
	private static final String[] NAMES;

	static {
		// decodes the string table
		String[] obfScratch = new String[4];
		int obfScratchPtr = 0;
		String obfStr = "";
		int obfStrLength = obfStr.length();
		int obfLength = 4;
		int obfCursor = -1;
		decode: for (;;) {
			int obfKey = 16;
			obfCursor++;
			String obfSegment = obfStr.substring(obfCursor, obfCursor + obfLength);
			int obfMode = -1;
			for (;;) {
				char[] obfCharArray = obfSegment.toCharArray();
				int obfCharArrayLength = obfCharArray.length;
				int obfCharArrayIndex = 0;
				boolean obfCondition = obfCharArrayLength > 1;

				while (!obfCondition || obfCharArrayIndex < obfCharArrayLength) {
					int obfMask;
					// Uses the same scheme as Book but with its own seven masks and keys. Each
					// char is XORed with key XOR mask, chosen by index mod 7.
					switch (obfCharArrayIndex % 7) {
					case 0:
						obfMask = 57;
						break;
					case 1:
						obfMask = 37;
						break;
					case 2:
						obfMask = 1;
						break;
					case 3:
						obfMask = 18;
						break;
					case 4:
						obfMask = 18;
						break;
					case 5:
						obfMask = 48;
						break;
					default:
						obfMask = 92;
					}
					obfCharArray[obfCharArrayIndex] = (char) (obfCharArray[obfCharArrayIndex] ^ (obfKey ^ obfMask));
					obfCharArrayIndex++;
					obfCondition = true;
				}

				obfSegment = new String(obfCharArray).intern();
				// Case 0 handles the second string. Once its cursor passes the end, the table is
				// published and decoding stops.
				switch (obfMode) {
				case 0:
					obfScratch[obfScratchPtr++] = obfSegment;
					obfCursor += obfLength;
					if (obfCursor < obfStrLength) {
						obfLength = obfStr.charAt(obfCursor);
						break;
					}
					NAMES = obfScratch;
					ELEMENT_A = NAMES[2];
					break decode;
				default:
					obfScratch[obfScratchPtr++] = obfSegment;
					obfCursor += obfLength;
					if (obfCursor < obfStrLength) {
						obfLength = obfStr.charAt(obfCursor);
						continue decode;
					}
					obfStr = "";
					obfStrLength = obfStr.length();
					obfLength = 26;
					obfCursor = -1;
				}
				obfKey = 115;
				obfCursor++;
				obfSegment = obfStr.substring(obfCursor, obfCursor + obfLength);
				obfMode = 0;
			}
		}
	}

	public HashMap<String, String> getEntries() {
		return entries;
	}

	public void setEntries(HashMap<String, String> entries) {
		this.entries = entries;
	}

	public static Options parse(Node node) throws Exception {
		String obfMarker = AttrEntry.marker();

		if (node.getLocalName().equals(NAMES[1])) {
			Options options = new Options();
			HashMap<String, String> entries = new HashMap<String, String>();
			NodeList children = node.getChildNodes();

			// With no children the loop body never runs, so the marker is never checked, and a new
			// empty map is set before returning.
			for (int i = 0; i < children.getLength(); i++) {
				Node childNode = children.item(i);
				// without a marker the entries are left unset
				if (obfMarker == null) {
					return options;
				}
				if (childNode.getLocalName() != null
						&& childNode.getLocalName().equals(NAMES[0])) {
					// Each matching child yields one pair. A repeated key overwrites the earlier
					// value, so the last occurrence wins.
					StringPair entry = StringPair.parse(childNode);
					entries.put(entry.getKey(), entry.getValue());
				}
			}

			// The new map replaces the default one only after every child has been read.
			options.setEntries(entries);
			return options;
		} else {
			// An element with the wrong name is rejected with XmlException rather than parsed.
			throw new XmlException(NAMES[3]);
		}
	}
}
