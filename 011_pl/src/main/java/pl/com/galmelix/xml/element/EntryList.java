/*
 * Holds a list of Request2 entries and converts it to and from XML. parse walks the child nodes of
 * a DOM element, builds a Request2 from each child whose local name matches one looked-up name,
 * and stores the results. toBytes writes a leading text, a prefixed start element, each entry's
 * own serialized bytes and then a closing tag through an XmlWriter. Element and message names come
 * from a static table built when the class loads, and both directions check a DataObject flag that
 * can cut the work short.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DataObject;

public class EntryList extends XmlNodeBase {

	/**
	 * Created once and never replaced; setEntries copies into it, so getEntries always hands out
	 * this same live list.
	 */
	private List<Request2> entries = new ArrayList<>();
	
	public static final String DEFAULT_CONTENT;
	
	private static final String[] LOOKUP_NAMES;

	// The names are stored in two packed strings; each part is preceded by its
	// length and masked with a per-string seed.
	static {
		String[] names = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		int partLength = 15;
		int position = -1;
		int seed = 38;
		boolean secondPart = false;
		// Each pass skips one character, takes partLength characters as a part and decodes it. The
		// character right after the part gives the next part's length. When the first string is
		// used up, the loop switches to the second string with its own start length and seed, and
		// it stops after that one.
		while (true) {
			position++;
			String part = packed.substring(position, position + partLength);
			names[count++] = decode(part, seed);
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			partLength = ',';
			position = -1;
			seed = 65;
			secondPart = true;
		}
		LOOKUP_NAMES = names;
		DEFAULT_CONTENT = LOOKUP_NAMES[1];
	}

	/**
	 * XORs each character with seed XOR a mask that cycles through seven values by index mod 7.
	 * For example, with seed 38 at index 8, 8 % 7 = 1 selects mask 28, so the key is 38 ^ 28 = 58.
	 */
	private static String decode(String part, int seed) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 13;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 48;
				break;
			case 3:
				mask = 2;
				break;
			case 4:
				mask = 111;
				break;
			case 5:
				mask = 114;
				break;
			default:
				mask = 26;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public List<Request2> getEntries() {
		return entries;
	}
	
	public void setEntries(List<Request2> entries) {
		this.entries.clear();
		this.entries.addAll(entries);
	}

	/**
	 * When the DataObject flag read here is true, the method returns right after the first entry's
	 * bytes, with no closing tag. With no entries, the loop does not run and the closing tag
	 * follows the start element.
	 */
	public byte[] toBytes(String prefix, String ns) {
		boolean enabled = DataObject.isDisabled();
		XmlWriter writer = new XmlWriter(prefix, ns);
		
		// The template in LOOKUP_NAMES[2] goes through StringUtil.replace with the LOOKUP_NAMES[3]
		// marker and ns before it is written.
		writer.writeText(StringUtil.replace(LOOKUP_NAMES[2], LOOKUP_NAMES[3], ns), true);
		String startElem = LOOKUP_NAMES[0];
		writer.writePrefixed(startElem, this.valid);
		for (int i = 0; i < entries.size(); i++) {
			writer.writeRawBytes(entries.get(i).serializeAs(prefix, ns));
			if (enabled) {
				return writer.getOutput();
			}
		}
		String arrElem = LOOKUP_NAMES[1];
		writer.writeOpenTag(arrElem);
		
		return writer.getOutput();
	}
	
	public static EntryList parse(Node requestArrayNode) throws XmlException {
		EntryList ra = new EntryList();
		// If this flag is false, the loop breaks on its first pass and the object is returned
		// bound to the node with no entries.
		boolean disabledBefore = DataObject.isEnabled();
		ra.setNode(requestArrayNode);
		
		NodeList children = requestArrayNode.getChildNodes();
		final List<Request2> entries = new ArrayList<>();
		
		for (int i = 0; i < children.getLength(); i++) {
			if (!disabledBefore) {
				break;
			}
			String localName = children.item(i).getLocalName();
			// Text and comment nodes have no local name, so they are skipped here.
			if (localName == null) {
				continue;
			}
			localName = children.item(i).getLocalName();
			if (localName.equals(LOOKUP_NAMES[5])) {
				Request2 entry = Request2.parse(children.item(i));
				entries.add(entry);
			}
		}
		
		if (!disabledBefore) {
			return ra;
		}
		ra.setEntries(entries);
		// Only a node with no children at all raises the error; children that match nothing still
		// count, so an empty entry list can come back without one.
		if (children.getLength() == 0)
			throw new XmlException(LOOKUP_NAMES[4]);
		return ra;
	}
}
