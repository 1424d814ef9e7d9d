/*
 * Reads one element into two parts. parse checks the element's local name, then scans the direct
 * children. It sends one recognised child name to Settings2.parse as the header and another to
 * PageList2.parseList as the body. Children with other names are ignored, so a part whose child is
 * absent stays null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {

	public static final String XML_ID;

	private static final String NAMES[];

	// decodes the obfuscated string table
	static {
		String[] strings = new String[5];
		int index = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 14;
		int pos = -1;
		int key = 36;
		boolean secondPart = false;
		// Same table scheme as PropertyMap: chars are XORed with key ^ a mask chosen by index mod
		// 7, and each next chunk length is read from the data itself.
		for (;;) {
			pos = pos + 1;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 71;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[index++] = new String(chars).intern();
			pos = pos + chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 11;
			pos = -1;
			key = 64;
			secondPart = true;
		}
		NAMES = strings;
		XML_ID = NAMES[1];
	}

	/**
	 * Stays null until parse meets a matching child; if several appear, the last one wins.
	 */
	private Settings2 header;
	private PageList2 body;

	public Settings2 getHeader() {
		return header;
	}

	public void setHeader(Settings2 header) {
		this.header = header;
	}

	public PageList2 getBody() {
		return body;
	}

	public void setBody(PageList2 body) {
		this.body = body;
	}
	
	public static Section parse (Node node) throws Exception {
		// The name test runs before anything is built, so a wrong element fails at once with an
		// XmlException carrying NAMES[2].
		if (!node.getLocalName().equals(NAMES[4])) throw new XmlException(NAMES[2]);
		
		Section r = new Section();
		NodeList children = node.getChildNodes();
			
		for(int i = 0; i < children.getLength(); i++) {
			// Skips text and comment nodes, whose local name is null, before comparing names.
			if (children.item(i).getLocalName() == null) continue;
			if (children.item(i).getLocalName().equals(NAMES[0])) {
				Settings2 header = Settings2.parse(children.item(i));
				r.setHeader(header);
			} else if (children.item(i).getLocalName().equals(NAMES[3])) {
				// A repeated body child replaces the body set by an earlier one.
				PageList2 body = PageList2.parseList(children.item(i));
				r.setBody(body);
			}
		}
		
		return r;
	}
}
