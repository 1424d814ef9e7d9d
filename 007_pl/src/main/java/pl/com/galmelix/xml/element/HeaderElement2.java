package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class HeaderElement2 extends XmlNodeBase {
	public static final String tagName;

	private Fill headerBlock;

	private FooterPart footerBlock;

	public HeaderElement2() {
	}

	public Fill getHeaderBlock() {
		return headerBlock;
	}

	public void setHeaderBlock(Fill headerBlock) {
		this.headerBlock = headerBlock;
	}

	public FooterPart getFooterBlock() {
		return footerBlock;
	}

	public void setFooterBlock(FooterPart footerBlock) {
		this.footerBlock = footerBlock;
	}

	public static HeaderElement2 fromNode(Node node) throws XmlException {
		HeaderElement2 element = new HeaderElement2();
		element.setNode(node);
		String[] d = Defaults.getFlags();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength() && d == null; i++) {
			String localName = list.item(i).getLocalName();
			if (localName == null && d == null) {
				continue;
			}
			localName = list.item(i).getLocalName();
			// reading stops at the first recognized child
			if (localName.equals(lookupStrings[2])) {
				Fill value = Fill.parse(list.item(i));

				element.setHeaderBlock(value);
				break;
			}
			if (localName.equals(lookupStrings[0])) {
				FooterPart value = FooterPart.parse(list.item(i));
				element.setFooterBlock(value);
				break;
			}
		}
		if (list.getLength() == 0) {
			throw new XmlException(lookupStrings[4]);
		}
		return element;
	}

	public byte[] encode(String encoding, String tabs) {
		XmlWriter writer = new XmlWriter(encoding, tabs);
		writer.writePrefixed(lookupStrings[1], valid);
		String[] d = Defaults.getFlags();

		if (d == null && this.headerBlock != null) {
			writer.writeRawBytes(headerBlock.encode(encoding, tabs + ""));
		}
		if (this.footerBlock != null) {
			writer.writeRawBytes(footerBlock.encode(encoding, tabs + ""));
		}

		writer.writeOpenTag(lookupStrings[3]);
		return writer.getOutput();
	}

	private static final String[] lookupStrings;

	// decodes the lookup strings from two length-prefixed parts
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0006';
		int key = 71;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				    case 0:  mask = 106;    break;
				    case 1:  mask = 44;    break;
				    case 2:  mask = 119;    break;
				    case 3:  mask = 29;    break;
				    case 4:  mask = 50;    break;
				    case 5:  mask = 110;    break;
				    default: mask = 9; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 58;
			lastPart = true;
		}
		lookupStrings = decoded;
		tagName = lookupStrings[3];
	}

	private static XmlException rethrow(XmlException exception) {
		return exception;
	}
}
