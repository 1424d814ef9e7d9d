package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SectionParser extends AbstractEnvelope {
	public static final String elementName;

private static final String[] strings;

public byte[] encode(String provider, String algorithm) {
		return buildMessage(strings[1], provider, algorithm);
	}

	public static SectionParser parse(Node node) throws XmlException {
		SectionParser sec = new SectionParser();
		boolean b1 = isEnabled();
		sec.setNode(node);
		NodeList nl = node.getChildNodes();
		int i = 0;
		// Stops at the first child that is one of the two supported elements
		while (i < nl.getLength()) {
			if (b1) {
				break;
			}
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName().equals(strings[3])) {
					sec.setEncryptedData(EncodedDataElement.fromNode(nl.item(i)));
					break;
				}
				if (nl.item(i).getLocalName().equals(strings[4])) {
					sec.setKeyInfo(UriResource.fromNode(nl.item(i)));
					break;
				}
			}
			i++;
		}
		if (nl.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		return sec;
	}
	static {
		// Decodes the string table: chunks of the first buffer use key 67, chunks of the second key 97
		String[] set = new String[5];
		int _offset_ = 0;
		String buf = "";
		int _length_ = "".length();
		char _abstractNumber_ = '\'';
		int _keyOffset_ = -1;
		int key = 67;
		boolean second = false;
		while (true) {
			_keyOffset_++;
			char[] chars = buf.substring(_keyOffset_, _keyOffset_ + _abstractNumber_).toCharArray();
			int index = 0;
			do {
				int eightBitKey;
				switch (index % 7) {
					case 0:
						eightBitKey = 29;
						break;
					case 1:
						eightBitKey = 16;
						break;
					case 2:
						eightBitKey = 41;
						break;
					case 3:
						eightBitKey = 117;
						break;
					case 4:
						eightBitKey = 33;
						break;
					case 5:
						eightBitKey = 53;
						break;
					default:
						eightBitKey = 100;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ eightBitKey));
				index++;
			} while (index < chars.length);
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
			_abstractNumber_ = '\u0003';
			_keyOffset_ = -1;
			key = 97;
			second = true;
		}
		strings = set;
		elementName = strings[2];
	}
}
