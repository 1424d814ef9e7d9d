/*
 * Collects the sections of one element in document order. parse checks the element's local name
 * and passes each child that has the section name to Section.parse. It installs the filled list at
 * the end. An exception from any child stops the whole parse and leaves nothing returned.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SectionList extends XmlNodeBase {

	public static final String XML_ID;

	/**
	 * Package-private and replaced wholesale by setSections; it starts empty, so getSections on a
	 * new instance is not null.
	 */
	ArrayList<Section> sections = new ArrayList<Section>();

	private static final String NAMES[];

	// decodes the obfuscated string table
	static {
		String[] strings = new String[4];
		int index = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 53;
		int pos = -1;
		int key = 15;
		boolean secondPart = false;
		for (;;) {
			pos = pos + 1;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 64;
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
			chunkLength = 20;
			pos = -1;
			key = 126;
			secondPart = true;
		}
		NAMES = strings;
		// XML_ID refers to the same interned entry as NAMES[1].
		XML_ID = NAMES[1];
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections (ArrayList<Section> sections) {
		this.sections = sections;
	}
	
	public static SectionList parse (Node node) throws Exception {
		SectionList sections = new SectionList();
		
		if (!node.getLocalName().equals(NAMES[3])) throw new XmlException(NAMES[0]);
		
		ArrayList<Section> list = new ArrayList<Section>();
		NodeList children = node.getChildNodes();
			
		for(int i = 0; i < children.getLength(); i++) {
			// Nodes without a local name and elements with other names are skipped, so only
			// matching children reach Section.parse.
			if (children.item(i).getLocalName() == null || !children.item(i).getLocalName().equals(NAMES[2])) continue;
			list.add(Section.parse(children.item(i)));
		}
		
		// The list is built locally and attached only after every child has parsed.
		sections.setSections(list);
		
		return sections;
	}

}
