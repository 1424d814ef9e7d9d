package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Group2 extends XmlNodeBase
{
	public final static String TAG;
	protected TextBlock text = null;
	protected AltBlock alt = null;

	private final static String[] TABLE;
	static
	{
		String[] table = new String[4];
		int count = 0;
		// Two encoded sources; after the first chunk every chunk is preceded by its length
		String source = "";
		int sourceLength = "".length();
		char chunkLength = 12;
		int key = 125;
		boolean lastSource = false;
		int pos = -1;
		while (true) {
			pos++;
			// This uses the same slicing as Container3: chunkLength chars from pos, with each
			// later length taken from the char before its chunk. The loop runs over the first
			// source, then resets key and chunk length for the second.
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 48; break;
					case 1: mask = 4; break;
					case 2: mask = 74; break;
					case 3: mask = 109; break;
					case 4: mask = 61; break;
					case 5: mask = 83; break;
					default: mask = 35; break;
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
			chunkLength = 12;
			key = 73;
			pos = -1;
		}
		TABLE = table;
		TAG = TABLE[1];
	}

	public AltBlock getAlt() {
		return alt;
	}

	public void setAlt(AltBlock alt) {
		this.alt = alt;
	}

	public TextBlock getText() {
		return text;
	}

	public void setText(TextBlock text) {
		this.text = text;
	}

	public byte[] serialize(String prefix, String tabulator, String lineSeparator) {
		XmlWriter writer = new XmlWriter(tabulator, lineSeparator);
		String[] tokens = NodeTools.getTokens();

		writer.writePrefixed(prefix + TABLE[0], valid);

		// Text is written only when tokens exist, while alt is written whenever it is set and
		// always after text.
		if (tokens != null && text != null) {
			writer.writeRawBytes(text.serialize(prefix, tabulator + "", lineSeparator));
		}
		
		if (alt != null) {
			writer.writeRawBytes(alt.serialize(prefix, tabulator + "", lineSeparator));
		}
		writer.writeOpenTag(prefix + TABLE[1]);
		return writer.getOutput();
	}

	public static Group2 parse(org.w3c.dom.Node node, int suggestedIndex) throws XmlException {
		Group2 groupHeader = new Group2();
		String[] tokens = NodeTools.getTokens();
		groupHeader.setNode(node);
		groupHeader.setIndex(suggestedIndex);

		org.w3c.dom.NodeList nodes = node.getChildNodes();
		// Children with other names are skipped. Repeated matches overwrite, so the last matching
		// child wins.
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();

			// Without tokens only the first child is examined
			if (tokens == null) {
				if (localName.equals(TABLE[3]))
					groupHeader.setAlt(AltBlock.parse(nodes.item(i), suggestedIndex));
				break;
			}

			if (localName == null)
				continue;

			if (localName.equals(TABLE[3])) {
				groupHeader.setText(TextBlock.parse(nodes.item(i), suggestedIndex));
			}

			if (localName.equals(TABLE[2])) {
				groupHeader.setAlt(AltBlock.parse(nodes.item(i), suggestedIndex));
			}

		}
		return groupHeader;
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
