/*
 * Turns a DOM element into a Container holding up to four parsed parts: header, settings, style
 * and footer. The static initializer fills a private table of element names once, at class load.
 * fromNode checks the given node's local name against one entry of that table, then hands each
 * matching child element to the parser for that part and stores the result through its setter. A
 * node with any other name is rejected with an XmlException.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Container extends XmlNodeBase {

	/**
	 * Table of element names filled by the static initializer; fromNode and rootName read fixed
	 * indexes into it, so the order of its entries matters.
	 */
	static private final String[] names;

	static {
		// decodes the element names used by this class
		String[] names2 = new String[7];
		int nameIndex = 0;
		String temp = "";
		int l = temp.length();

		int ofs = -1;
		int step = 11;
		int key = 22;
		boolean secondPart = false;
		// Each pass takes a segment of step characters, XORs every character with the key and one
		// of seven constants picked by position modulo 7, and stores the result as the next name;
		// the character after a segment gives the next segment's length, and after the first
		// source runs out the loop runs once more over a second source with its own step and key.
		while (true) {
			ofs++;
			char[] chars = temp.substring(ofs, ofs + step).toCharArray();
			int n = chars.length;
			int index = 0;
			do {
				char c = chars[index];
				switch (index % 7) {
					case 0:
						c ^= key ^ 37;
						break;
					case 1:
						c ^= key ^ 13;
						break;
					case 2:
						c ^= key ^ 42;
						break;
					case 3:
						c ^= key ^ 76;
						break;
					case 4:
						c ^= key ^ 7;
						break;
					case 5:
						c ^= key ^ 56;
						break;
					default:
						c ^= key ^ 19;
						break;
				}
				chars[index] = c;
				index++;
			} while (index < n);

			String clearTxt = new String(chars).intern();
			names2[nameIndex++] = clearTxt;
			ofs += step;
			if (ofs < l) {
				step = temp.charAt(ofs);
				continue;
			}
			if (secondPart) {
				break;
			}
			temp = "";
			l = temp.length();
			step = 40;
			ofs = -1;
			key = 59;
			secondPart = true;
		}
		names = names2;
		rootName = names[0];
	}

	static public final String rootName;

	private ElementParser header;
	private Footer footer;
	private OptionMap settings;
	private Properties2 style;

	public ElementParser getHeader() {
		return header;
	}
	public void setHeader(ElementParser header) {
		this.header = header;
	}
	public OptionMap getSettings() {
		return settings;
	}
	public void setSettings(OptionMap settings) {
		this.settings = settings;
	}
	public Properties2 getStyle() {
		return style;
	}
	public void setStyle(Properties2 style) {
		this.style = style;
	}
	public Footer getFooter() {
		return footer;
	}
	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	/**
	 * Children are visited in document order. A child with a null local name, such as a text or
	 * comment node, is skipped. A repeated tag replaces the part set by an earlier one, because
	 * each match just calls the setter again.
	 */
	public static Container fromNode(Node currentNode) throws Exception {

			if (currentNode.getLocalName().equals(names[1])) {
				Container newObj = new Container();
				ArrayList<String> logBuilder = new  ArrayList<String>();

				NodeList childNodes = currentNode.getChildNodes();
				int m = 0;
				while (m < childNodes.getLength()) {

					String currentTag = childNodes.item(m).getLocalName();

					if (currentTag != null) {

                        if (currentTag.equals(names[4])) {
							newObj.setHeader(ElementParser.parseElement(childNodes.item(m)));
						} else if (childNodes.item(m).getLocalName().equals(names[3])) {

							newObj.setSettings(OptionMap.parse(childNodes.item(m)));
                        } else if (childNodes.item(m).getLocalName().equals(names[2])) {

                            newObj.setStyle(Properties2.fromNode(childNodes.item(m)));
                        } else if (childNodes.item(m).getLocalName().equals(names[6])) {

                            newObj.setFooter(Footer.parse(childNodes.item(m)));
                        }
					}
					m++;
				}


				return newObj;
			} else {
				throw new XmlException(names[5]);
			}
	}
}
