/*
 * Meta holds optional title, description, keywords and url strings plus an optional XadesSignature
 * handler, and renders them as one element. The element is written only when url is set, and its
 * text is the escaped url followed by the handler's serialized bytes. Tag and attribute names come
 * from tagNames, filled by the static initializer. Unlike Body and Head, Meta has no parse method
 * and puts no Defaults prefix on its names.
 */
package pl.com.galmelix.xml.signature;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class Meta extends NodeBase {

	public static final String TAG;

	private String title = null;
	private String description = null;
	private String keywords = null;
	private String url = null;

	/**
	 * The handler's serialized output is embedded raw inside this element, after the url text.
	 */
	private XadesSignature handler = null;

	// Typed accessors
	public String getTitle() { return title; }
	public void setTitle(String value) { title = value; }
	public String getUrl() { return url; }
	public void setUrl(String value) { url = value; }
	public String getKeywords() { return keywords; }
	public void setKeywords(String value) { keywords = value; }
	public String getDescription() { return description; }
	public void setDescription(String value) { description = value; }
	public XadesSignature getHandler() { return handler; }
	public void setHandler(XadesSignature value) { handler = value; }

	/**
	 * When url is null, the writer's output is returned without anything written, whatever the
	 * other fields hold.
	 */
	public byte[] render(String indent, String indentStep) {
		XmlWriter xmlValue = new XmlWriter(indent, indentStep);		// XML stream writer
		if (url != null) {
			xmlValue.writeIndented(tagNames[0]);
			{
				// Attributes are written in a fixed order: title, description, keywords. Each one
				// is skipped when it is null.
				if (title != null)
					xmlValue.writeAttribute(tagNames[3], title);
				if (description != null)
					xmlValue.writeAttribute(tagNames[2], description);
				if (keywords != null)
					xmlValue.writeAttribute(tagNames[1], keywords);
				// Attributes must all be written before this call, because the escaped url text
				// follows it.
				xmlValue.writeBlankLine(valid);
				xmlValue.writeEscaped(url);
				if (handler != null) {
					xmlValue.writeRawBytes(handler.serialize(indent + "", indentStep));
				}
			}
			// The closing name is tagNames[4], the same string as TAG, rather than the tagNames[0]
			// used to open the element.
			xmlValue.writeOpenTag(tagNames[4]);
		}
		return xmlValue.getOutput();
	}
	private static final String[] tagNames;
	static {
		// tag names are stored encoded in two blocks of length-prefixed chunks;
		// each chunk is XOR-ed with the block key and a 7-step table
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first block starts with a chunk of length 8; the second block starts with a chunk of
		// length 2 and key 110.
		int chunkLength = 8;
		int key = 79;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 97;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 99;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Five names are decoded into a fixed-size array, indices 0 to 4, all of which render
			// uses.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 2;
			key = 110;
			pos = -1;
			lastBlock = true;
		}
		tagNames = decoded;
		TAG = tagNames[4];
	}

}
