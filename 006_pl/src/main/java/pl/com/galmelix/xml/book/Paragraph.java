package pl.com.galmelix.xml.book;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Paragraph extends AbstractEnvelope {
	private Query block = null;

	private static final String strings[];
	public static final String tagName;
	static {
		// Decodes the string table from its packed form.
		final String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 42;
		int seed = 51;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				final int mask;
				switch (n % 7) {
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 59;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 80;
						break;
				}
				chars[n] = (char) (chars[n] ^ (seed ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 12;
			seed = 22;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
		tagName = strings[1];
	}
	public byte[] serialize(String key, String salt) {
		final String table[] = Query.getTable();
		final XmlWriter xw = new XmlWriter(key, salt);
		writeHeader: {
			if (table == null) {
				xw.writePrefixed(strings[5], valid);
				if (getEncrypter() != null) {
					xw.writeRawBytes(getEncrypter().serialize(key + "", salt));
					if (table == null) {
						break writeHeader;
					}
					XmlNodeBase.setContext("");
				}
			}
			xw.writeRawBytes(getSigner().transform(key + "", salt));
		}
		xw.writeRawBytes(block.encode(key + "", salt));
		xw.writeOpenTag(strings[1]);
		return xw.getOutput();
	}
	public static Paragraph parse(Node node) throws XmlException {
		final String table[] = Query.getTable();
		final Paragraph paragraph = new Paragraph();
		paragraph.setNode(node);
		final NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			if (table != null) {
				break;
			}
			final String localName = nl.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[2])) {
				paragraph.setEncrypter(BinaryData.fromNode(nl.item(i)));
			} else if (localName.equals(strings[4])) {
				paragraph.setSigner(FileLocation.fromNode(nl.item(i)));
			} else if (localName.equals(strings[3])) {
				paragraph.setBlock(Query.parse(nl.item(i)));
			}
		}
		if (nl.getLength() == 0)
			throw new XmlException(strings[0]);
		return paragraph;
	}
	
	/**
	 * @return the block
	 */
	public Query getBlock() {
		return block;
	}
	/**
	 * @param block the block to set
	 */
	public void setBlock(Query block) {
		this.block = block;
	}
}
