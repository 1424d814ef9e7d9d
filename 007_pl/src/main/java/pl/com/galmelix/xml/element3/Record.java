/*
 * Turns one DOM element into a Record that holds a Metadata part and a Content part. parse checks
 * the element's local name, then walks its children, giving one child name to Metadata.parse and
 * another to Content.parse and storing each result through the setters. Names and error text come
 * from a table that the static block builds once at class load. A part with no matching child
 * stays null.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Record extends XmlNodeBase {
	public static final String tagName;

	private Metadata metadata;
	private Content content;

	/**
	 * Positions by use: [2] is the expected element name, [1] and [3] are the child names for
	 * Metadata and Content, [0] is the error message and [4] becomes tagName.
	 */
	private static final String[] lookupNames;

	static {
		// Each part is XORed per character with key ^ mask, with mask chosen by position modulo 7,
		// and the character after each part gives the next part's length. Strings are interned and
		// stored in order; the second source uses key 103, and the loop stops when that source is
		// used up.
		String[] stringArray = new String[5];
		int wordIndex0 = 0;
		String encodedString0 = "";
		int encodedStringLength = encodedString0.length();
		char partLength = (char) 39;
		int stringIndex = -1;

		// Decodes the obfuscated string table in two passes, each with its own key.
		decode:
		while (true) {
			int key = 7;
			String encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
			int wordIndex1 = -1;
			while (true) {
				char[] encodedPartAsArray = encodedPart.toCharArray();
				int arrayIndex = 0;
				do {
					int mask;
					switch (arrayIndex % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 99;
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
					partLength = (char) 14;
					stringIndex = -1;
					break;
				}

				key = 103;
				encodedPart = encodedString0.substring(++stringIndex, stringIndex + partLength);
				wordIndex1 = 0;
			}
		}
		lookupNames = stringArray;
		tagName = lookupNames[4];
	}
	
	
	public static Record parse(Node node) throws Exception {
		
		try {
			// When this is null, the name check is skipped and the loop looks only at the first
			// child.
			String[] flags = ColorEntry.getFlags();
			Record r = new Record();
    
			if (flags != null) {
				if (!node.getLocalName().equals(Record.lookupNames[2])) {
					throw new XmlException(Record.lookupNames[0]);
				}
			}
	
			NodeList nl = node.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				String nn = n.getLocalName();
				if (flags != null) {
					// Nodes with no local name, such as text or comments, hold no part and are
					// skipped.
					if (nn == null) {
						continue;
					}
					nn = n.getLocalName();
				}
	    
				boolean matches = nn.equals(Record.lookupNames[1]);
				if (flags != null) {
					if (matches) {
						// A later Metadata child replaces an earlier one; continue keeps the same
						// node from also being tested as Content.
						Metadata m = Metadata.parse(n);
						r.setMetadata(m);
						continue;
					}
					matches = n.getLocalName().equals(Record.lookupNames[3]);
				}
	    
				if (matches) {
					// The -1 is passed as given; as with Metadata, the last matching child wins.
					r.setContent(Content.parse(n, -1));
				}
				
				// Without flags only the first child node is examined.
				if (flags == null) {
					break;
				}
			}
	
			return r;
		}
		catch(Exception exception) {
			// unwrap returns its argument unchanged, so callers get the exact exception from the
			// name check or from a child parser.
			throw unwrap(exception);
		}
	}

	/**
	 * Null until a matching child has been parsed or the setter has been called.
	 */
	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata ml) {
		this.metadata = ml;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content c) {
		this.content = c;
	}

	private static Exception unwrap(Exception exception) {
		return exception;
	}

}
