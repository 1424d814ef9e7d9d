package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container3 extends XmlNodeBase
{
	public final static String TAG;
	private HeaderBlock header = null;
	private BodyBlock body = null;

	public HeaderBlock getHeader() {
		return header;
	}

	public BodyBlock getBody() {
		return body;
	}

	public void setHeader(HeaderBlock header) {
		this.header = header;
	}

	public void setBody(BodyBlock body) {
		this.body = body;
	}

	public static Container3 parse(org.w3c.dom.Node node, int suggestedIndex) throws XmlException {
		Container3 data = new Container3();
		String[] tokens = NodeTools.getTokens();

		org.w3c.dom.NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();

			// Without tokens only the first child is examined
			if (tokens == null) {
				if (localName.equals(TABLE[1]))
					data.setHeader(HeaderBlock.parse(nodes.item(i), suggestedIndex));
				break;
			}

			if (localName == null)
				continue;

			if (localName.equals(TABLE[1])) {
				data.setBody(BodyBlock.parse(nodes.item(i), suggestedIndex));
			} else if (localName.equals(TABLE[2])) {
				data.setHeader(HeaderBlock.parse(nodes.item(i), suggestedIndex));
			}

		}
		return data;
	}

	@Override
	public byte[] serialize(String prefix, String tabulator, String lineSeparator) {
		String[] tokens = NodeTools.getTokens();
		XmlWriter writer = new XmlWriter(tabulator, lineSeparator);

		writer.writePrefixed(prefix + TABLE[3], valid);
		
		if (tokens != null && body != null) {
			writer.writeRawBytes(body.serialize(prefix, tabulator + "", lineSeparator));
		} else if (header != null) {
			writer.writeRawBytes(header.serialize(prefix, tabulator + "", lineSeparator));
		}
		
		writer.writeOpenTag(prefix + TABLE[0]);
		return writer.getOutput();
	}

	private final static String[] TABLE;
	static
	{
		String[] table = new String[4];
		int count = 0;
		// Two encoded sources; after the first chunk every chunk is preceded by its length
		String source = "";
		int sourceLength = "".length();
		char chunkLength = 11;
		int key = 26;
		boolean lastSource = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 22; break;
					case 1: mask = 41; break;
					case 2: mask = 38; break;
					case 3: mask = 7; break;
					case 4: mask = 16; break;
					case 5: mask = 114; break;
					default: mask = 113; break;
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
			chunkLength = 5;
			key = 120;
			pos = -1;
		}
		TABLE = table;
		TAG = TABLE[0];
	}

	private static XmlException passThrough(XmlException e) {
		return e;
	}
}
