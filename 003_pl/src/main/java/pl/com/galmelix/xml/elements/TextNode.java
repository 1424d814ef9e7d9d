package pl.com.galmelix.xml.elements;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlWriter;

public class TextNode extends ReadElement {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String p) {
		value = p;
	}

	public static final String version;
	
	public byte[] encode(String encoding, String nl) {
		if (AbstractRequest.getFlag()!=0) {
			if (value != null) {
				XmlWriter xb = new XmlWriter(encoding, nl);
				xb.writePrefixed(labels[3], valid);
				xb.writeRaw(this.value);
				xb.writeOpenTag(labels[1]);
				return xb.getOutput();
			}
		}
		return written();
	}

	public static TextNode parse(Node p) throws XmlException {
		if (p.getLocalName().equals(labels[1])) {
			TextNode vn = new TextNode();
			vn.setNode(p);
			Node nc = p.getChildNodes().item(0);
			if (nc != null) {
				try {
					vn.setValue(new String(XmlSerializer
							.serializeNode(nc, true), labels[2]));
				} catch (UnsupportedEncodingException uee) {
					vn.setValue(new String(XmlSerializer
							.serializeNode(nc, true)));
				}
			}
			return vn;
		} else
			throw new XmlException(labels[0]);
	}
	
	private static final String [] labels;
	// decodes the string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '-';
		int key = 54;
		boolean firstPart = true;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 84;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (!firstPart)
				break;
			firstPart = false;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0005';
			key = 59;
			pos = -1;
		}
		labels = decoded;
		version = labels[1];
	}
}
