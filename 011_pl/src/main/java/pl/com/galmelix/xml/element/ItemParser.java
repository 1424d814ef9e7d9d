package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ItemParser extends AbstractEnvelope {
	public static final String elementName;


private static final String[] strings;
	
	public byte[] encode(String provider, String algorithm) {
		return buildMessage(strings[1], provider, algorithm);
	}

	public static ItemParser parse(Node node) throws XmlException {
		boolean b1 = isEnabled();
		ItemParser item = new ItemParser();
		item.setNode(node);
		NodeList nl = node.getChildNodes();
		int i = 0;
		// Stops at the first child that is one of the two supported elements
		while (i < nl.getLength()) {
			if (b1) {
				break;
			}
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName().equals(strings[0])) {
					item.setEncryptedData(EncodedDataElement.fromNode(nl.item(i)));
					break;
				}
				if (nl.item(i).getLocalName().equals(strings[4])) {
					item.setKeyInfo(UriResource.fromNode(nl.item(i)));
					break;
				}
			}
			i++;
		}
		if (nl.getLength() == 0) {
			throw new XmlException(strings[2]);
		}
		return item;
	}

	static 
	{
		// Decodes the string table: chunks of the first buffer use key 45, chunks of the second key 66
		String[] set = new String[5];
		int _offset_ = 0;
		String buf = "";
		int _length_ = "".length();
		char _abstractNumber_ = '\u0003';
		int _keyOffset_ = -1;
		int key = 45;
		boolean second = false;
		while (true) {
			_keyOffset_++;
			char[] chars = buf.substring(_keyOffset_, _keyOffset_ + _abstractNumber_).toCharArray();
			int ch = 0;
			do {
				int eightBitKey;
				switch (ch % 7) {
					case 0:
						eightBitKey = 23;
						break;
					case 1:
						eightBitKey = 108;
						break;
					case 2:
						eightBitKey = 110;
						break;
					case 3:
						eightBitKey = 16;
						break;
					case 4:
						eightBitKey = 106;
						break;
					case 5:
						eightBitKey = 34;
						break;
					default:
						eightBitKey = 72;
						break;
				}
				chars[ch] = (char) (chars[ch] ^ (key ^ eightBitKey));
				ch++;
			} while (ch < chars.length);
			set[_offset_++] = new String(chars).intern();
			_keyOffset_ += _abstractNumber_;
			if (_keyOffset_ < _length_) {
				_abstractNumber_ = buf.charAt(_keyOffset_);
				continue;
			}
			if (second) {
				break;
			}
			buf = "";
			_length_ = "".length();
			_abstractNumber_ = '\r';
			_keyOffset_ = -1;
			key = 66;
			second = true;
		}
		strings = set;
		elementName = strings[3];
	}
}
