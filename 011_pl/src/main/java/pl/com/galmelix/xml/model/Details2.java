/*
 * Reads one XML element into a record of six text fields, each starting as an empty string, so a
 * getter returns "" rather than null when its child is absent. A static block builds the class's
 * string table once at load, and TAG and fromNode take their element and attribute names from it.
 * fromNode checks the element name and may copy a language attribute. It then walks the children
 * and copies the first text node of each recognised child into the matching setter. Language is
 * lower-cased both when stored and when read.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Details2 extends XmlNodeBase {
	public static final String TAG;
	private String title = "";
	private String author = "";
	private String publisher = "";
	private String year = "";
	private String isbn = "";
	private String language = "";
	private static final String[] names;

	// decodes the string table: chunks of two data strings, each chunk's length stored in the char before it
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\r';
		int position = -1;
		int key = 61;
		boolean lastPart = false;
		while(true) {
			++position;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0: {
						mask = 17;
						break;
					}
					case 1: {
						mask = 8;
						break;
					}
					case 2: {
						mask = 55;
						break;
					}
					case 3: {
						mask = 16;
						break;
					}
					case 4: {
						mask = 41;
						break;
					}
					case 5: {
						mask = 110;
						break;
					}
					default: {
						mask = 67;
						break;
					}
				}

				// With key 61 and index 3, mask is 16, so the char is XORed with 61^16 = 45; the
				// mask pattern repeats every seven chars.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				++index;
			} while(index < chars.length);

			// Each decoded entry is interned and stored in the order it is produced, which fixes
			// the indexes used by TAG and fromNode.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if(lastPart) {
				break;
			}

			// The second pass restarts at position -1 with a first chunk length of 42 and key 117;
			// lastPart stops the loop once this string is used up.
			data = "";
			dataLength = data.length();
			chunkLength = '*';
			position = -1;
			key = 117;
			lastPart = true;
		}

		names = decoded;
		TAG = Details2.names[6];
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return this.publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getYear() {
		return this.year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getIsbn() {
		return this.isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getLanguage() {
		// Lower-casing here as well as in the setter means any stored value comes back in lower
		// case.
		return this.language.toLowerCase();
	}

	public void setLanguage(String language) {
		this.language = language.toLowerCase();
	}

	public static Details2 fromNode(Node node) throws Exception {
		// The flag decides whether the language attribute is read and whether every child is
		// scanned.
		int flag = Guard.regularMode();
		if(node.getLocalName().equals(Details2.names[1])) {
			Details2 result = new Details2();
			result.setNode(node);
			Node attribute = node.getAttributes().getNamedItem(Details2.names[2]);
			Node source = attribute;
			// With a nonzero flag, a present language attribute is copied, and the element's own
			// children are scanned rather than the attribute's.
			if(flag != 0) {
				if(attribute != null) {
					result.setLanguage(attribute.getNodeValue());
				}

				source = node;
			}

			NodeList children = source.getChildNodes();
			int i;
			// Each recognised child must have a text node as its first child; that node's value
			// becomes the field.
			for(i = 0; i < children.getLength(); ++i) {
				String name = children.item(i).getLocalName();
				if(flag == 0) {
					// reduced path: only the first child is read
					if(name.equals(Details2.names[3])) {
						result.setTitle(children.item(i).getChildNodes().item(0).getNodeValue());
					}

					break;
				}

				if(name == null) {
					continue;
				}

				// Each child name maps to one setter through this chain; a repeated child
				// overwrites the earlier value.
				if(children.item(i).getLocalName().equals(Details2.names[3])) {
					result.setIsbn(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(Details2.names[5])) {
					result.setAuthor(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(Details2.names[4])) {
					result.setYear(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(Details2.names[8])) {
					result.setPublisher(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				else if(children.item(i).getLocalName().equals(Details2.names[0])) {
					result.setTitle(children.item(i).getChildNodes().item(0).getNodeValue());
				}
			}

			return result;
		}
		else {
			// Any other element name is rejected with an XmlException.
			throw new XmlException(Details2.names[7]);
		}
	}
}
