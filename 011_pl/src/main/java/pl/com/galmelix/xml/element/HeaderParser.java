/*
 * Reads a header element's DOM node into a HeaderParser and turns an instance into bytes through
 * the inherited buildMessage. The static initializer has to fill the string table first, because
 * parse, encode and elementName all take their values from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class HeaderParser extends AbstractEnvelope {
	public static final String elementName;
	
	private static final String[] strings;
	
	public byte[] encode(String provider, String algorithm) {
		return buildMessage(strings[2], provider, algorithm);
	}
	
    public static HeaderParser parse(Node node) throws XmlException {
		HeaderParser header = new HeaderParser();
		// The scan runs only when isDisabled() returns true; otherwise it breaks at once and no
		// encrypted data is set.
		boolean b1 = isDisabled();
		 header.setNode(node);
		 NodeList nl = node.getChildNodes();
		 int i = 0;
		 // Stops at the first child that is the supported element
		 while (i < nl.getLength()) {
			 if (!b1) {
				 break;
			 }
			 // Children without a local name, such as text nodes, are skipped.
			 if (nl.item(i).getLocalName() != null) {
				 if (nl.item(i).getLocalName().equals(strings[1])) {
					 header.setEncryptedData(EncodedDataElement.fromNode(nl.item(i)));
					 break;
				 }
			 }
			 i++;
		 }
		 // This check comes after the scan, so only a childless node throws. A node with children
		 // but no match returns a header with no encrypted data.
		 if (nl.getLength() == 0) {
			 throw new XmlException(strings[3]);
		 }
		 return header;
	}
	
   static {
		 // Decodes the string table: chunks of the first buffer use key 32, chunks of the second key 83
		 String[] set = new String[4];
		 int _offset_ = 0;
		 String buf = "";
		 int _length_ = "".length();
		 char _abstractNumber_ = '\t';
		 int _keyOffset_ = -1;
		 int key = 32;
		 boolean second = false;
		 while (true) {
			 _keyOffset_++;
			 char[] chars = buf.substring(_keyOffset_, _keyOffset_ + _abstractNumber_).toCharArray();
			 int tmp = 0;
			 do {
				 int eightBitKey;
				 // The position modulo 7 picks the mask, so position 8 reuses case 1.
				 switch (tmp % 7) {
					 case 0:
						 eightBitKey = 34;
						 break;
					 case 1:
						 eightBitKey = 63;
						 break;
					 case 2:
						 eightBitKey = 93;
						 break;
					 case 3:
						 eightBitKey = 117;
						 break;
					 case 4:
						 eightBitKey = 122;
						 break;
					 case 5:
						 eightBitKey = 102;
						 break;
					 default:
						 eightBitKey = 114;
						 break;
				 }
				 chars[tmp] = (char) (chars[tmp] ^ (key ^ eightBitKey));
				 tmp++;
			 } while (tmp < chars.length);
			 set[_offset_++] = new String(chars).intern();
			 _keyOffset_ += _abstractNumber_;
			 // The character after each chunk gives the next chunk's length. At the buffer's end
			 // the decoder moves to the second buffer once, then stops.
			 if (_keyOffset_ < _length_) {
				 _abstractNumber_ = buf.charAt(_keyOffset_);
				 continue;
			 }
			 if (second) {
				 break;
			 }
			 buf = "";
			 _length_ = "".length();
			 _abstractNumber_ = '\t';
			 _keyOffset_ = -1;
			 key = 83;
			 second = true;
		 }
		 strings = set;
		 elementName = strings[0];
	 }
}
