package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContentSection2 extends XmlNodeBase {
	
	private ChoiceElement info = null;
	
	private Message detail = null;
	
	private ContentExtra extra = null;

	public static final String ELEMENT_NAME;

	private static final String[] strings;
	
	static {
		// Decodes the string table from two encoded blocks, each with its own key
		String[] decodedStrings = new String[6];
		int m = 0;
		String temp = "";
		int i = temp.length();
		char c = '\u000b';
		int pos = -1;
		int key = 84;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] buffer = temp.substring(pos, pos + c).toCharArray();
			int n = buffer.length;
			int j = 0;
			do {
				char ch = buffer[j];
				switch (j % 7) {
				case 0:
					ch = (char) (ch ^ (key ^ 61));
					break;
				case 1:
					ch = (char) (ch ^ (key ^ 126));
					break;
				case 2:
					ch = (char) (ch ^ (key ^ 87));
					break;
				case 3:
					ch = (char) (ch ^ (key ^ 1));
					break;
				case 4:
					ch = (char) (ch ^ (key ^ 56));
					break;
				case 5:
					ch = (char) (ch ^ (key ^ 11));
					break;
				default:
					ch = (char) (ch ^ (key ^ 115));
				}
				buffer[j] = ch;
				j++;
			} while (j < n);
			decodedStrings[m++] = new String(buffer).intern();
			if ((pos += c) < i) {
				c = temp.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			temp = "";
			i = temp.length();
			c = '\u0014';
			pos = -1;
			key = 61;
			lastBlock = true;
		}
		strings = decodedStrings;
		ELEMENT_NAME = strings[1];
	}

	public ChoiceElement getInfo() {
		return info;
	}

	public void setInfo(ChoiceElement info) {
		this.info = info;
	}

	public byte[] toBytes(String level, String parent) {
		String[] decoded = AbstractEnvelope.getDecodedStrings();
		XmlWriter ser = new XmlWriter(level, parent);
		ser.writePrefixed(strings[2], valid);
		ser.writeRawBytes(info.serialize(level + "", parent));
		if (decoded != null) {
			if (this.detail != null) {
				ser.writeRawBytes(detail.encode(level + "", parent));
			}
		}
		if (this.extra != null) {
			ser.writeRawBytes(extra
					.encode(level + "", parent));
		}
		ser.writeOpenTag(strings[1]);
		return ser.getOutput();
	}

	public static ContentSection2 parse(Node node) throws XmlException  {
		ContentSection2 result = new ContentSection2();
		result.setNode(node);
		String[] decoded = AbstractEnvelope.getDecodedStrings();
		NodeList children = node.getChildNodes();
		int i = 0;
		while (i < children.getLength()) {
			if (decoded == null) {
				break;
			}
			String n = children.item(i).getLocalName();
			if (n != null) {
				if (n.equals(strings[3])) {
					result.setInfo(ChoiceElement.fromNode(children.item(i)));
				} else if (n.equals(strings[4])) {
					result.setDetail(Message.parse(children
							.item(i)));
				} else if (n.equals(strings[0])) {
					result.setExtra(ContentExtra.fromNode(children.item(i)));
				}
			}
			i++;
		}
		if (children.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		return result;
	}

	public Message getDetail() {
		return detail;
	}

	public void setDetail(Message detail) {
		this.detail = detail;
	}

	public ContentExtra getExtra() {
		return extra;
	}

	public void setExtra(ContentExtra extra) {
		this.extra = extra;
	}

}
