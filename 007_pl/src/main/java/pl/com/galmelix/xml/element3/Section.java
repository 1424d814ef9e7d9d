package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {
	public static final String TAG;
	private static final String[] NAMES;

	private Config header;
	private RecordList content;
	public Config getHeader() {
		return header;
	}
	public void setHeader(Config header) {
		this.header = header;
	}
	public RecordList getContent() {
		return content;
	}
	public void setContent(RecordList content) {
		this.content = content;
	}
	
	public static Section parse(Node n) throws Exception {
		String[] flags = ParseFlags.get();
		NodeList childList;
		Node item;
		String n_name;
		Node child;
		if(n.getLocalName().equals(NAMES[4])) {
			Section s = new Section();
			childList = n.getChildNodes();
			for(int i = 0; i < childList.getLength(); i++) {
				item = childList.item(i);
				n_name = item.getLocalName();
				if(flags == null) {
					// without flags only the first child is read
					if(n_name.equals(NAMES[0])) {
						child = childList.item(i);
						s.setContent(RecordList.parse(child));
					}
					break;
				}
				if(n_name != null) {
					if(n_name.equals(NAMES[0])) {
						child = childList.item(i);
						s.setHeader(Config.parse(child));
					} else if(n_name.equals(NAMES[1])) {
						child = childList.item(i);
						s.setContent(RecordList.parse(child));
					}
				}
			}
			return s;
		} else {
			throw new XmlException(NAMES[3]);
		}
	}
	
	static {
		String[] names = new String[5];
		int count = 0;
		count = unpack("", '\u000e', 115, names, count);
		unpack("", '1', 85, names, count);
		NAMES = names;
		TAG = NAMES[2];
	}

	// Splits a packed string into length-prefixed chunks and decodes each one
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int pos = 0;
		int chunkLength = firstLength;
		while(true) {
			out[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if(pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			pos++;
		} while(pos < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int pos) {
		switch(pos % 7) {
			case 0:
				return 7;
			case 1:
				return 80;
			case 2:
				return 12;
			case 3:
				return 15;
			case 4:
				return 10;
			case 5:
				return 25;
			default:
				return 63;
		}
	}
}
