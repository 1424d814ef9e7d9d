package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends XmlNodeBase
{
	public final static String TAG;
	private String name = null;
	private ValueBlock value = null;
	private OptionList extra = null;

	private final static String[] TABLE;
	static
	{
		// Six strings are produced, one per chunk across both sources, so the two sources together
		// must hold exactly six chunks or table[count++] runs past the array.
		String[] table = new String[6];
		int count = 0;
		// Two encoded sources; after the first chunk every chunk is preceded by its length
		String source = "";
		int sourceLength = "".length();
		char chunkLength = 2;
		int key = 87;
		boolean lastSource = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 99; break;
					case 1: mask = 18; break;
					case 2: mask = 4; break;
					case 3: mask = 63; break;
					case 4: mask = 40; break;
					case 5: mask = 78; break;
					default: mask = 89; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			source = "";
			sourceLength = "".length();
			chunkLength = 10;
			key = 18;
			pos = -1;
		}
		TABLE = table;
		TAG = TABLE[3];
	}

	public OptionList getExtra() {
		return extra;
	}

	public void setExtra(OptionList extra) {
		this.extra = extra;
	}

	public ValueBlock getValue() {
		return value;
	}

	public void setValue(ValueBlock value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] serialize(String prefix, String tabulator, String lineSeparator) {
		XmlWriter writer = new XmlWriter(tabulator, lineSeparator);
		String[] tokens = NodeTools.getTokens();
		writer.writeIndented(prefix + TABLE[5]);
		
		// On the token path the attribute is written only when name is set, but writeBlankLine is
		// called either way, with the valid flag.
		if (tokens != null) {
			if (name != null) {
				writer.writeAttribute(TABLE[0], name);
			}
			writer.writeBlankLine(valid);
		}

		if (tokens != null && value != null) {
			writer.writeRawBytes(value.serialize(prefix, tabulator + "", lineSeparator));
		}
		
		// Extra is written whenever it is set, even without tokens, and always after value.
		if (extra != null) {
			writer.writeRawBytes(extra.serialize(prefix, tabulator + "", lineSeparator));
		}
		writer.writeOpenTag(prefix + TABLE[3]);
		return writer.getOutput();
	}

	public static Header parse(org.w3c.dom.Node node, int suggestedIndex) throws XmlException {
		Header header = new Header();
		String[] tokens = NodeTools.getTokens();
		header.setNode(node);
		header.setIndex(suggestedIndex);

		org.w3c.dom.NamedNodeMap attributes = node.getAttributes();
		org.w3c.dom.Node nameAttribute = attributes.getNamedItem(TABLE[1]);
		if (tokens == null) {
			node = nameAttribute;
		} else if (nameAttribute != null) {
			header.setName(attributes.getNamedItem(TABLE[0]).getNodeValue());
		}

		org.w3c.dom.NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();

			// Without tokens only the first child is examined
			if (tokens == null) {
				if (localName.equals(TABLE[2]))
					header.setExtra(OptionList.parse(nodes.item(i), suggestedIndex));
				break;
			}

			if (localName == null)
				continue;

			// Value and extra are set from children with different names. When a name repeats, the
			// last matching child of that name is kept.
			if (localName.equals(TABLE[2])) {
				header.setValue(ValueBlock.parse(nodes.item(i), suggestedIndex));
			}

			if (localName.equals(TABLE[4])) {
				header.setExtra(OptionList.parse(nodes.item(i), suggestedIndex));
			}

		}
		return header;
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
