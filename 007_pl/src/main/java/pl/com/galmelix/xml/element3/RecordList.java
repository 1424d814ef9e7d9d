/*
 * Gathers the Record children of one DOM element into a list, in document order. parse checks the
 * element's local name against a string table, sends each matching child to Record.parse and sets
 * the filled list on a new instance. The static block builds that table once at class load and
 * sets tagName from it.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class RecordList extends XmlNodeBase {
	public static final String tagName;

	/**
	 * Empty after construction; setRecords stores the given list itself and getRecords returns it,
	 * so a change made through either reference shows through the other.
	 */
	private ArrayList<Record> records;

	/**
	 * Positions by use: [1] is the expected element name, [2] the child name read as a Record, [3]
	 * the error message and [0] tagName.
	 */
	private static final String[] lookupNames;

	static {
		// Parts are XORed per character with key ^ mask, with mask cycling over seven values by
		// position, and the character after each part gives the next part's length. The results
		// are interned and stored in order, and a second source with key 92 follows once the first
		// runs out.
		String[] stringArray = new String[4];
		int wordIndex0 = 0;
		String encodedString0 = "";
		int encodedStringLength = encodedString0.length();
		char partLength = (char) 11;
		int stringIndex = -1;

		// Decodes the obfuscated string table in two passes, each with its own key.
		decode:
		while (true) {
			int key = 34;
			String encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
			int wordIndex1 = -1;
			while (true) {
				char[] encodedPartAsArray = encodedPart.toCharArray();
				int arrayIndex = 0;
				do {
					int mask;
					switch (arrayIndex % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 58;
						break;
					}
					encodedPartAsArray[arrayIndex] = (char) (encodedPartAsArray[arrayIndex] ^ (key ^ mask));
					arrayIndex++;
				} while (arrayIndex < encodedPartAsArray.length);

				String decoded = new String(encodedPartAsArray).intern();
				switch (wordIndex1) {
				case 0:
					stringArray[wordIndex0++] = decoded;
					if ((stringIndex += partLength) < encodedStringLength) {
						partLength = encodedString0.charAt(stringIndex);
						break;
					}
					break decode;
				default:
					stringArray[wordIndex0++] = decoded;
					if ((stringIndex += partLength) < encodedStringLength) {
						partLength = encodedString0.charAt(stringIndex);
						continue decode;
					}

					encodedString0 = "";
					encodedStringLength = encodedString0.length();
					partLength = (char) 10;
					stringIndex = -1;
					break;
				}

				key = 92;
				encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
				wordIndex1 = 0;
			}
		}
		lookupNames = stringArray;
		tagName = lookupNames[0];
	}
	
	
	
	public RecordList() {
		this.records = new ArrayList<Record>();
	}

	public ArrayList<Record> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}

	public static RecordList parse(Node node) throws Exception {
		
		// A null result skips the name check and makes parse return at the first child, with the
		// constructor's empty list.
		String[] flags = ColorEntry.getFlags();
		RecordList l = new RecordList();
		ArrayList<Record> records = new ArrayList<Record>();
    
		if (flags != null) {
			if (!node.getLocalName().equals(RecordList.lookupNames[1])) {
				throw new XmlException(RecordList.lookupNames[3]);
			}
		}
    
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node1 = nl.item(i);
			if (flags == null) {
				return l;
			}
	    
			// Only children with a local name are compared; others, such as whitespace text, are
			// skipped.
			if (flags == null || (node1.getLocalName() != null)) {
				if (node1.getLocalName().equals(RecordList.lookupNames[2]) || (flags == null)) {
					Record r = Record.parse(node1);
					// Order is kept, and an exception from Record.parse goes straight to the
					// caller, so no partial list is returned.
					records.add(r);
				}
			}
		}

		// With no children the loop never runs, and the result holds an empty list.
		l.setRecords(records);
		return l;
	}
	
	private static Exception unwrap(Exception exception) {
		return exception;
	}

}
