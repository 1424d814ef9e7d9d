/*
 * Pairs one Primary and one Secondary part under a single XML element. serialize writes an opening
 * tag, then the bytes of primary and secondary in that order, then the tag constant; both parts
 * must be set, since each is dereferenced. parse picks which part to build from each child's local
 * name, passes -1 to each part's parse, and its path depends on a mode offset from BaseEngine.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class Header extends XmlNodeBase {
	private Primary			primary			= null;
	private Secondary		secondary		= null;

	private static final String[]	strings;

	public static final String	tag;

	static {
		// The encoded text holds length-prefixed parts in two runs, each run with its own key
		String[] temp = new String[4];
		int tempIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Both runs here start with 16-char parts but use different keys, 67 and then 85.
		int partLength = 16;
		int key = 67;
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
						mask = 96;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 54;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 80;
						break;
					default:
						mask = 20;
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
			partLength = 16;
			key = 85;
			pos = -1;
		}
		strings = temp;
		// strings[0] opens the element, and strings[1] and strings[3] name the children that parse
		// looks for.
		tag = strings[2];
	}

	public Primary getPrimary() {
		return this.primary;
	}

	public void setPrimary(Primary primary) {
		this.primary = primary;
	}

	public Secondary getSecondary() {
		return this.secondary;
	}

	public void setSecondary(Secondary secondary) {
		this.secondary = secondary;
	}

	public byte[] serialize(String levelIndentation, String indentationString) {
		XmlWriter data = new XmlWriter(levelIndentation, indentationString);
		data.writePrefixed(Defaults.getPrefix() + strings[0], valid);
		// Each part gets an empty middle argument and the unchanged indentation.
		data.writeRawBytes(primary.serialize(levelIndentation + "", "", indentationString));
		data.writeRawBytes(secondary.serialize(levelIndentation + "", "", indentationString));
		data.writeOpenTag(Defaults.getPrefix() + tag);
		return data.getOutput();
	}

	public static Header parse(Node data) throws XmlException {
		int mode = BaseEngine.modeOffset();
		Header result = new Header();
		result.setNode(data);
		NodeList children = data.getChildNodes();

		for (int i = 0; (i < children.getLength()); i++) {
			String name = (children.item(i).getLocalName());
			// With a non-zero mode, nodes lacking a local name are skipped before any name is
			// compared.
			if (mode != 0) {
				if (name == null) {
					continue;
				}
				name = children.item(i).getLocalName();
			}

			boolean matches = name.equals(strings[1]);
			// with mode zero the first tag check selects the secondary part directly
			if (mode != 0) {
				if (matches) {
					// A child matching strings[1] becomes the primary part, and the same node is
					// then tested against strings[3]; a later match replaces an earlier part.
					Primary child = Primary.parse(children.item(i), -1);
					result.setPrimary(child);

				}
				matches = children.item(i).getLocalName().equals(strings[3]);
			}

			if (matches) {
				Secondary child = Secondary.parse(children.item(i), -1);
				result.setSecondary(child);

			}

			// With mode zero only the first child node is looked at.
			if (mode == 0) {
				break;
			}
		}

		return result;
	}
}
