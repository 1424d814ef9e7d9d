package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends XmlNodeBase {
	public static final String TAG;
	private String value;
	private static final String[] names;

	// decodes the string table: chunks of two data strings, each chunk's length stored in the char before it
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\t';
		int position = -1;
		int key = 71;
		boolean lastPart = false;
		while(true) {
			++position;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0: {
						mask = 16;
						break;
					}
					case 1: {
						mask = 111;
						break;
					}
					case 2: {
						mask = 13;
						break;
					}
					case 3: {
						mask = 11;
						break;
					}
					case 4: {
						mask = 46;
						break;
					}
					case 5: {
						mask = 19;
						break;
					}
					default: {
						mask = 95;
						break;
					}
				}

				chars[index] = (char)(chars[index] ^ (key ^ mask));
				++index;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if(lastPart) {
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLength = '\u0003';
			position = -1;
			key = 64;
			lastPart = true;
		}

		names = decoded;
		TAG = Header2.names[2];
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static Header2 fromNode(Node node) throws Exception {
		int flag = Guard.bypassMode();
		if(node.getLocalName() != null) {
			Header2 result = new Header2();
			Node attribute = node.getAttributes().getNamedItem(Header2.names[4]);
			if(flag != 0 || attribute != null) {
				result.setValue(attribute.getNodeValue());
			}

			return result;
		}
		else {
			throw new XmlException(Header2.names[1]);
		}
	}

	public byte[] serialize(String prefix, String namespace) {
		XmlWriter writer = new XmlWriter(prefix, namespace);
		int flag = Guard.regularMode();
		writer.writeIndented(Header2.names[0]);
		if(flag != 0) {
			if(this.value != null) {
				writer.writeAttribute(Header2.names[3], this.value);
			}

			writer.writeBlankLine(this.valid);
			writer.writeOpenTag(Header2.names[2]);
		}

		return writer.getOutput();
	}
}
