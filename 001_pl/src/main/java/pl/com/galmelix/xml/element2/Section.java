/*
 * Wraps a DOM element as a Section made of one Envelope header and a list of Payload entries.
 * parse fills both from child elements matched by local name against the class's decoded string
 * table, and toBytes writes them back out between a prefixed opening tag and the tag named by
 * tagName.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * strongly typed DOM2 wrapper
 */
public class Section extends NodeBase {
	
	public static final String tagName;
	
	/**
	 * Remains null until parse finds a matching child or setHeader is called; toBytes calls build
	 * on it directly, so it must be set before serializing.
	 */
	private Envelope header = null;
	/**
	 * Live list returned by getEntries; anything other than a Payload in it makes getEntryArray
	 * throw ArrayStoreException.
	 */
	private ArrayList entries = new ArrayList();
	
	public ArrayList getEntries() {
		return entries;
	}
	
	public Envelope getHeader() {
        return header;
    }
	
	public void setHeader(Envelope v) {
        header = v;
    }
	
	public Payload[] getEntryArray() {
        return (Payload[])entries.toArray(new Payload[entries.size()]);
    }
	
	/**
	 * The header is always written before the entries, and entries keep their list order.
	 */
	public byte[] toBytes(String level, String charset) {
		
		XmlWriter writer = new XmlWriter(level, charset);
		
		writer.writePrefixed(strings[0], valid);
		writer.writeRawBytes(header.build(level + "", charset));
		
		Payload[] nodes = getEntryArray();
		
		for (int i = 0; i < nodes.length; i++) {
			
			// Each entry produces its bytes through encrypt with the same level and charset, and
			// they are appended raw.
			writer.writeRawBytes(nodes[i].encrypt(level + "", charset));
			
		}
		
		writer.writeOpenTag(strings[4]);
		
		return writer.getOutput();
		
	}
	
	public static Section parse(Node element) throws XmlEngineException {
		
		Section retval = new Section();
		
		retval.setNode(element);
		
		NodeList nl = element.getChildNodes();
		
		for(int i = 0; i < nl.getLength(); i++) {
			
			// Nodes without a local name, such as text between elements, are skipped.
			if(nl.item(i).getLocalName() == null) continue;
			
			boolean matched = nl.item(i).getLocalName().equals(strings[3]);
			
			if(matched) {
				
				Envelope temp = Envelope.parse(nl.item(i));
				
				// With several header children the last one parsed replaces earlier ones.
				retval.setHeader(temp);
				continue;
				
			}
			
			if(nl.item(i).getLocalName().equals(strings[2])) {
				
				Payload temp = Payload.parse(nl.item(i));
				
				retval.entries.add(temp);
				continue;
				
			}
			
		}
		
		// Only an element with no child nodes at all is rejected; a section lacking a header or
		// entries is still returned, but its null header makes a later toBytes call fail.
		if(nl.getLength() == 0) throw new XmlEngineException(strings[1]);
		
		return retval;
		
	}
	
	
	private static final String[] strings;
	
	// Decodes the string table: two encoded blocks, each split into
	// length-prefixed chunks XOR-ed with a per-block key and a 7-entry mask.
	static {
		
		String[] temp = new String[5];
		int decode_index = 0;
		
		String decode_buffer = "";
		int decode_total = decode_buffer.length();
		int decode_factor = 17;
		int decode_seed = 62;
		int decode_current = -1;
		boolean second_block = false;
		
		while (true) {
			decode_current++;
			// Each pass takes decode_factor chars after the current position as one string.
			char[] elements = decode_buffer.substring(decode_current, decode_current + decode_factor).toCharArray();
			
			int elements_iterator = 0;
			do {
				int mask;
				switch (elements_iterator % 7) {
					case 0: mask = 71; break;
					case 1: mask = 66; break;
					case 2: mask = 82; break;
					case 3: mask = 45; break;
					case 4: mask = 46; break;
					case 5: mask = 79; break;
					default: mask = 99; break;
				}
				// Masks cycle by index modulo 7 and are combined with the block's own seed value.
				elements[elements_iterator] = (char) (elements[elements_iterator] ^ (decode_seed ^ mask));
				elements_iterator++;
			} while (elements_iterator < elements.length);
			
			temp[decode_index++] = new String(elements).intern();
			
			decode_current += decode_factor;
			if (decode_current < decode_total) {
				// The char that follows a chunk sets the length of the next one.
				decode_factor = decode_buffer.charAt(decode_current);
				continue;
			}
			
			// After the second block is used up the loop ends, and temp then holds the strings in
			// decode order.
			if (second_block) break;
			
			second_block = true;
			decode_buffer = "";
			decode_total = decode_buffer.length();
			decode_factor = 27;
			decode_seed = 26;
			decode_current = -1;
		}
		
		strings = temp;
		tagName = strings[4];
	}
	
}
