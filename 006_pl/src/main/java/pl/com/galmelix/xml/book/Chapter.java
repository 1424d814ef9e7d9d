package pl.com.galmelix.xml.book;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;
import pl.com.galmelix.xml.model.SettingsParserA;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Chapter extends AbstractEnvelope {
	private SettingsParserA content = null;

	public SettingsParserA getContent() {
		return content;
	}
	public void setContent(SettingsParserA content) {
		this.content = content;
	}
	private static final String strings[];
	public static final String tagName;
	static {
		// Decodes the string table from its packed form.
		final String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int seed = 94;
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
						mask = 80;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 61;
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
			chunkLength = 16;
			seed = 34;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
		tagName = strings[5];
	}
	public byte[] serialize(String key, String salt) {
		final XmlWriter xw = new XmlWriter(key, salt);
		final String table[] = Query.getTable();
		writeHeader: {
			if (table == null) {
				xw.writePrefixed(strings[4], valid);
				if (getEncrypter() != null) {
					xw.writeRawBytes(getEncrypter().serialize(key + "", salt));
					break writeHeader;
				}
			}
			xw.writeRawBytes(getSigner().transform(key + "", salt));
		}
		xw.writeRawBytes(content.decryptBytes(key + "", salt));
		xw.writeOpenTag(strings[5]);
		return xw.getOutput();
	}
	public static Chapter parse(Node node) throws XmlException {
		final Chapter chapter = new Chapter();
		chapter.setNode(node);
		final String table[] = Query.getTable();
		final NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			if (table != null) {
				break;
			}
			final String localName = nl.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[3])) {
				// encrypter
				chapter.setEncrypter(BinaryData.fromNode(nl.item(i)));
			} else if (localName.equals(strings[2])) {
				// signer
				chapter.setSigner(FileLocation.fromNode(nl.item(i)));
			} else if (localName.equals(strings[0])) {
				chapter.setContent(SettingsParserA.fromNode(nl.item(i)));
			}
		}
		if (nl.getLength() == 0)
			throw new XmlException(strings[1]);
		return chapter;
	}
}
