/*
 * Turns a DOM element into a Document2 holding two ordered lists, Message pages and Section
 * children, and turns them back into bytes. parse sorts child elements into the two lists by
 * comparing their local names with entries of the class's decoded string table, and rejects an
 * element that has no children or yields neither kind. toBytes writes a header, an opening
 * prefixed tag, all pages and then all sections, and finally the tag named by tagName.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * strongly typed DOM2 wrapper
 */
public class Document2 extends NodeBase {
	
	public static final String tagName;
	
	/**
	 * Live lists returned as-is by the getters, so caller changes show up in toBytes; holding
	 * anything other than Message or Section makes the array getters throw ArrayStoreException.
	 */
	private ArrayList pages = new ArrayList();
	private ArrayList sections = new ArrayList();
	
	public ArrayList getPages() {
		return pages;
	}
	
	public ArrayList getSections() {
		return sections;
	}
	
	public Message[] getPageArray() {
        return (Message[])pages.toArray(new Message[pages.size()]);
    }
	
	public Section[] getSectionArray() {
        return (Section[])sections.toArray(new Section[sections.size()]);
    }
	
	/**
	 * Output order is always all pages, then all sections, whatever their interleaving was in the
	 * parsed document.
	 */
	public byte[] toBytes(String level, String charset) {
		
		XmlWriter writer = new XmlWriter(level, charset);
		
		// The header text comes from strings[6], passed to StringUtils.replace together with
		// strings[3] and the charset name.
		writer.writeText(StringUtils.replace(strings[6], strings[3], charset), true);
		writer.writePrefixed(strings[4], valid);
		
		Message[] nodes = getPageArray();
		
		for (int i = 0; i < nodes.length; i++) {
			
			// Each child writes its own bytes with the same level and charset, and they are copied
			// raw into this writer.
			writer.writeRawBytes(nodes[i].serialize(level + "", charset));
			
		}
		
		Section[] sectionNodes = getSectionArray();
		
		for (int i = 0; i < sectionNodes.length; i++) {
			
			writer.writeRawBytes(sectionNodes[i].toBytes(level + "", charset));
			
		}
		
		writer.writeOpenTag(strings[7]);
		
		return writer.getOutput();
		
	}
	
	/**
	 * Child elements whose names match neither string are ignored, and a repeated name simply adds
	 * another list entry.
	 */
	public static Document2 parse(Node element) throws XmlEngineException {
		
		Document2 retval = new Document2();
		
		retval.setNode(element);
		
		NodeList nl = element.getChildNodes();
		
		for(int i = 0; i < nl.getLength(); i++) {
			
			// Text, comment and other nodes without a local name are skipped, which also keeps
			// equals from being called on null.
			if(nl.item(i).getLocalName() == null) continue;
			
			boolean matched = nl.item(i).getLocalName().equals(strings[0]);
			
			if(matched) {
				
				Message temp = Message.parse(nl.item(i));
				
				retval.pages.add(temp);
				continue;
				
			}
			
			if(nl.item(i).getLocalName().equals(strings[1])) {
				
				Section temp = Section.parse(nl.item(i));
				
				retval.sections.add(temp);
				continue;
				
			}
			
		}
		
		// Example: a lone whitespace child gives length 1, so this check passes, but both lists
		// stay empty and the strings[2] exception below is thrown.
		if(nl.getLength() == 0) throw new XmlEngineException(strings[5]);
		
		// One section or one page is enough to accept the document.
		if(retval.getSectionArray().length != 0) return retval;
		
		if(retval.getPageArray().length != 0) return retval;
		
		throw new XmlEngineException(strings[2]);
		
	}
	
	
	private static final String[] strings;
	
	// Decodes the string table: two encoded blocks, each split into
	// length-prefixed chunks XOR-ed with a per-block key and a 7-entry mask.
	static {
		
		String[] temp = new String[8];
		int decode_index = 0;
		
		String decode_buffer = "";
		int decode_total = decode_buffer.length();
		int decode_factor = 15;
		int decode_seed = 57;
		int decode_current = -1;
		boolean second_block = false;
		
		while (true) {
			decode_current++;
			char[] elements = decode_buffer.substring(decode_current, decode_current + decode_factor).toCharArray();
			
			int elements_iterator = 0;
			do {
				int mask;
				switch (elements_iterator % 7) {
					case 0: mask = 72; break;
					case 1: mask = 10; break;
					case 2: mask = 7; break;
					case 3: mask = 5; break;
					case 4: mask = 79; break;
					case 5: mask = 35; break;
					default: mask = 64; break;
				}
				// Each char is XOR-ed with the block seed combined with a mask that repeats every
				// 7 positions, so position 8 uses the same mask as position 1.
				elements[elements_iterator] = (char) (elements[elements_iterator] ^ (decode_seed ^ mask));
				elements_iterator++;
			} while (elements_iterator < elements.length);
			
			temp[decode_index++] = new String(elements).intern();
			
			decode_current += decode_factor;
			if (decode_current < decode_total) {
				// The char right after a chunk gives the length of the next chunk.
				decode_factor = decode_buffer.charAt(decode_current);
				continue;
			}
			
			if (second_block) break;
			
			second_block = true;
			decode_buffer = "";
			decode_total = decode_buffer.length();
			decode_factor = 48;
			decode_seed = 89;
			decode_current = -1;
		}
		
		strings = temp;
		// tagName is set only after the table is filled, because it is read from index 7.
		tagName = strings[7];
	}
	
}
