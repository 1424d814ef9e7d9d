/*
 * Converts a container element to and from two lists: Entry children and Message children, called
 * groups. parse walks the DOM children, dispatches by local name to Entry.parse or Message.parse,
 * and appends results in document order. With the lenient flag off, encode writes a header line,
 * then the element start with the node attributes. It then writes every entry and every group as
 * nested bytes, followed by a final writeOpenTag call. Message supplies both the flag and the
 * group tag name, and the header, element name and error strings come from a table decoded in the
 * static block.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {
	public static String elementName;

	/**
	 * These are raw lists and the array getters cast their contents, so only Entry and Message
	 * objects may be added here; anything else makes toArray throw ArrayStoreException.
	 */
	private ArrayList entries = new ArrayList();
	private ArrayList groups = new ArrayList();

	/**
	 * Five slots filled by decodeStrings in two runs, the second starting where the first stopped.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = decodeStrings("", 15, 36, decoded, 0);
		decodeStrings("", 5, 115, decoded, count);
		strings = decoded;
		elementName = strings[1];
	}

	// Decodes length-prefixed chunks of the packed string into the target table.
	private static int decodeStrings(String packed, int length, int base, String[] target, int count) {
		int position = 0;
		while(true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 7) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 15;
					break;
				case 4:
					key = 116;
					break;
				case 5:
					key = 18;
					break;
				default:
					key = 23;
				}

				chars[index] = (char)(chars[index] ^ (base ^ key));
				index++;
			} while(index < chars.length);

			target[count++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) {
				return count;
			}

			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Returns the live list, so adding to it changes what encode writes; parse fills the section
	 * this way.
	 */
	public ArrayList getGroups() {
		return this.groups;
	}

	public Message[] getGroupsArray() {
		Message[] array = new Message[this.groups.size()];
		Message[] result = (Message[])this.groups.toArray(array);
		return result;
	}

	public void setGroups(ArrayList groups) {
		this.groups = groups;
	}

	public ArrayList getEntries() {
		return this.entries;
	}

	public Entry[] getEntriesArray() {
		Entry[] array = new Entry[this.entries.size()];
		Entry[] result = (Entry[])this.entries.toArray(array);
		return result;
	}

	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}

	public byte[] encode(String indent, String encoding) {
		boolean lenient = Message.isLenient();
		XmlWriter writer = new XmlWriter(indent, encoding);
		// The header text is strings[4] with every occurrence of strings[0] replaced by the
		// encoding argument.
		String header = StringUtil.replace(strings[4], strings[0], encoding);
		writer.writeText(header, true);
		writer.writePrefixed(elementName, nodeAttributes);
		int index = 0;

		while(true) {
			// With the flag off and two entries, index runs 0 and 1 and both are written. Index is
			// then reset to 0 so the group loop starts at its first element.
			if(index < this.getEntriesArray().length) {
				byte[] bytes = this.getEntriesArray()[index].encode(indent + "", encoding);
				writer.writeRawBytes(bytes);
				++index;
				if(lenient) {
					break;
				}
				continue;
			}

			index = 0;
			break;
		}

		while(true) {
			if(index < this.getGroupsArray().length) {
				byte[] bytes = this.getGroupsArray()[index].encode(indent + "", encoding);
				writer.writeRawBytes(bytes);
				++index;
				if(lenient) {
					break;
				}
				continue;
			}

			// The final writeOpenTag runs only once the group loop has run out of elements.
			writer.writeOpenTag(elementName);
			break;
		}

		byte[] result = writer.getOutput();
		return result;
	}

	public static Section parse(Node node) throws XmlException {
		boolean lenient = Message.isLenient();
		try {
			Section section = new Section();
			section.setNode(node);
			// Children are read in document order, so each list keeps that order, but all entries
			// are written before all groups on output.
			NodeList children = node.getChildNodes();
			int index = 0;

			do {
				if(index >= children.getLength()) {
					return section;
				}

				Node child = children.item(index);
				String localName = child.getLocalName();
				if(lenient) {
					if(localName.equals(Message.rootTag)) {
						Entry entry = Entry.parse(child);
						section.getEntries().add(entry);
					}
				} else if(localName != null) {
					if(localName.equals(Message.rootTag)) {
						Message group = Message.parse(child);
						section.getGroups().add(group);
					} else if(localName.equals(Entry.elementName)) {
						Entry entry = Entry.parse(child);
						section.getEntries().add(entry);
					}
				}

				++index;
			} while(!lenient);

			return section;
		} catch (Exception ex) {
			// A failure in any child parser aborts the whole section and is rethrown with a
			// message built around elementName; the original cause is not kept.
			StringBuilder builder = new StringBuilder();
			throw new XmlException(builder.append(strings[2]).append(elementName).append(strings[3]).toString());
		}
	}

}
