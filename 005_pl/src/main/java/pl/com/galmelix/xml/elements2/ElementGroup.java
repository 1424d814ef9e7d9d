/*
 * Holds an ordered list of Signer items for one XML element and converts between that list and
 * XML. serialize and serializeWithPrefix write an opening tag, the bytes each Signer returns from
 * sign, and a closing itemTag write. parse builds the list from matching child nodes through
 * Signer.fromXml. All three read a mode from BaseEngine, and a non-zero mode cuts the item loop
 * short.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.Signer;

public class ElementGroup extends XmlNodeBase {
	/**
	 * getItems returns this list itself, so callers that change it change the group; setItems must
	 * not pass null, because addItem and both serializers use the list directly.
	 */
	private ArrayList<Signer>		items						= new ArrayList<>();

	private static final String[]			strings;

	public static final String				itemTag;

	static {
		// The encoded text holds length-prefixed parts in two runs, each run with its own key
		String[] temp = new String[4];
		int tempIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// This is the first part's length; each later length is read from the char after a part.
		// With pos starting at -1, the first part covers chars 0 to 8, pos lands on 9 where the
		// next length sits, and the next pos++ steps past it.
		int partLength = 9;
		int key = 111;
		boolean secondRun = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] part = encoded.substring(pos, pos + partLength).toCharArray();
			int charOffset = 0;
			do {
				int mask;
				// Masks repeat every seven chars, so offsets 7 and 8 of a 9-char part reuse the
				// masks of offsets 0 and 1.
				switch (charOffset % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 80;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 106;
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
			partLength = 10;
			key = 35;
			pos = -1;
		}
		strings = temp;
		itemTag = strings[2];
	}

	public ArrayList<Signer> getItems() {
		return items;
	}

	public Signer[] getItemArray() {
		// The array is sized to the list so toArray fills it in place; an empty list gives a
		// zero-length array.
		Signer[] asArray = new Signer[this.items.size()];
		asArray = this.items.toArray(asArray);
		return asArray;
	}

	public void setItems(ArrayList<Signer> items) {
		this.items = items;
	}

	public void addItem(Signer item) {
		this.items.add(item);
	}

	public byte[] serialize(String levelIndentation, String indentationString) {
		int mode = BaseEngine.getMode();
		XmlWriter data = new XmlWriter(levelIndentation, indentationString);
		// The opening write uses strings[3], while the closing write after the loop uses itemTag.
		data.writePrefixed(Defaults.getPrefix() + strings[3], valid);

		for (int i = 0; (i < items.size()); i++) {
			data.writeRawBytes(items.get(i).sign(levelIndentation + "", indentationString));
			// a non-zero mode stops after the first item without the closing tag
			if (mode != 0) {
				return data.getOutput();
			}
		}

		data.writeOpenTag(Defaults.getPrefix() + itemTag);
		return data.getOutput();
	}

	public byte[] serializeWithPrefix(String tagPrefix, String levelIndentation, String indentationString) {
		int mode = BaseEngine.getMode();
		XmlWriter data = new XmlWriter(levelIndentation, indentationString);
		// Unlike serialize, the caller's prefix replaces Defaults.getPrefix(), and itemTag is used
		// at both ends.
		data.writePrefixed(tagPrefix + itemTag, valid);
		int i = 0;

		while (true) {
			// With mode zero every item is written, and once i reaches the size the closing tag
			// follows; with no items the closing tag is written at once.
			if ((i < items.size())) {
				data.writeRawBytes(items.get(i).sign(tagPrefix, levelIndentation + "", indentationString));
				i++;
				if (mode != 0) {
					break;
				}
				if (mode == 0) {
					continue;
				}

			}

			data.writeOpenTag(tagPrefix + itemTag);
			break;
		}

		return data.getOutput();
	}

	public static ElementGroup parse(Node item) throws XmlException {
		ElementGroup result = new ElementGroup();
		int mode = BaseEngine.getMode();
		result.setNode(item);
		NodeList children = item.getChildNodes();

		for (int i = 0; (i < children.getLength()); i++) {
			if (mode != 0) {
				break;
			}
			String name;
			name = (children.item(i).getLocalName());
			// DOM nodes without a local name, such as text or comment nodes, are skipped.
			if ((name == null) && (mode == 0)) {
				continue;
			}
			name = children.item(i).getLocalName();
			if (name.equals(strings[0])) {
				Signer child = Signer.fromXml(children.item(i));
				result.items.add(child);
			}
		}

		// This runs after the loop and rejects only an element with no child nodes at all, in
		// either mode.
		if (children.getLength() == 0) { throw new XmlException(strings[1]); }
		return result;
	}
}
