/*
 * Models an element made of a list of Entry objects, one Header block and one Footer, and converts
 * between these objects and XML. serialize writes an indented opening line, then the content parts
 * chosen by the mode offset, then rootTag. parse fills the same three fields from the element's
 * children by local name. The two directions read the mode through different BaseEngine calls:
 * modeOffset for writing, getMode for reading.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class Section extends XmlNodeBase {
	private ArrayList<Entry>	entries			= new ArrayList<>();
	private Header				block;
	private Footer				footer;

	private static final String[]	strings;

	public static final String	rootTag;

	static {
		// The encoded text holds length-prefixed parts in two runs, each run with its own key
		String[] temp = new String[6];
		int tempIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 16;
		int key = 93;
		boolean secondRun = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] part = encoded.substring(pos, pos + partLength).toCharArray();
			int charOffset = 0;
			do {
				int mask;
				switch (charOffset % 7) {
					case 0:
						mask = 88;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 95;
						break;
				}
				part[charOffset] = (char) (part[charOffset] ^ (key ^ mask));
				charOffset++;
			} while (charOffset < part.length);
			temp[tempIndex++] = new String(part).intern();
			pos += partLength;
			if (pos < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (secondRun) {
				break;
			}
			secondRun = true;
			encoded = "";
			encodedLength = encoded.length();
			// The second run starts with 8-char parts and key 65.
			partLength = 8;
			key = 65;
			pos = -1;
		}
		strings = temp;
		rootTag = strings[4];
	}

	public Section() {
		block = null;
		footer = null;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Header getBlock() {
		return block;
	}

	public void setBlock(Header block) {
		this.block = block;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<Entry> entries) {
		// serialize checks this list for null, but addEntry does not, so a null list makes
		// addEntry throw.
		this.entries = entries;
	}

	public void addEntry(Entry entry) {
		this.entries.add(entry);
	}

	@Override
	public byte[] serialize(String levelIndentation, String indentationString) {
		int mode = BaseEngine.modeOffset();
		XmlWriter data = new XmlWriter(levelIndentation, indentationString);
		data.writeIndentedLine(Defaults.getPrefix() + strings[5], valid);
		// with a non-zero mode only the first present part of entries, block and footer is written;
		// with mode zero only the footer is written
		content: {
			if (mode != 0) {
				if ((this.entries != null) && (this.entries.size() > 0)) {
					// Every entry is written in list order, not just the first.
					for (Entry entry : this.entries) {
						data.writeRawBytes(entry.serialize(levelIndentation + "", indentationString));
					}
					// Breaking out of the labeled block jumps past the footer check straight to
					// the closing tag.
					break content;
				}

				if (this.block != null) {
					data.writeRawBytes(this.block.serialize(levelIndentation + "", indentationString));
					break content;
				}
			}

			if (this.footer != null) {
				data.writeRawBytes(this.footer.serialize(levelIndentation + "", indentationString));
			}
		}

		data.writeTagStart(Defaults.getPrefix() + rootTag);

		return data.toByteArray();
	}

	public static Section parse(Node data) throws XmlException {
		int mode = BaseEngine.getMode();
		Section result = new Section();
		result.setNode(data);
		NodeList children = data.getChildNodes();
		for (int i = 0; (i < children.getLength()); i++) {
			// A non-zero mode ends the loop before any child is read, leaving an empty Section
			// unless the check below throws.
			if (mode != 0) {
				break;
			}
			String name = children.item(i).getLocalName();
			if ((name == null) && (mode == 0)) {
				continue;
			}
			name = children.item(i).getLocalName();

			// The three name checks are independent. Entry children build up in document order,
			// but a later Header or Footer child replaces an earlier one.
			if (name.equals(strings[1])) {
				Entry child = Entry.parse(children.item(i));
				result.getEntries().add(child);

			}
			if (children.item(i).getLocalName().equals(strings[0])) {
				Header child = Header.parse(children.item(i));
				result.setBlock(child);

			}

			if (children.item(i).getLocalName().equals(strings[2])) {
				Footer child = Footer.parse(children.item(i));
				result.setFooter(child);

			}
		}

		// Only an element with no child nodes at all is rejected; one holding just text nodes
		// passes.
		if (children.getLength() == 0) { throw new XmlException(strings[3]); }
		return result;
	}
}
