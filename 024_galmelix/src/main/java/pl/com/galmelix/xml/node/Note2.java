/*
 * Maps one DOM element to a Note2 holding an optional caption attribute and at most one nested
 * Note, and turns it back into XML bytes. fromNode reads the caption and scans the element's
 * children for the child tag, handing a match to Note.fromNode. serialize writes the start text,
 * the caption, a blank line, the nested note's own bytes and finally TAG_NAME. Attribute and tag
 * names come from STRINGS, which the static initializer fills once when the class loads, before
 * any method can run.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Note2 extends XmlNodeBase {
	private String caption=null;
	private Note note=null;
	
	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Uses a fresh XmlWriter on each call, so calls share no output state. The nested note's bytes
	 * are spliced in raw and get the same tab, not a deeper one. The caption and blank line are
	 * written only when NodeTools.getFlags() returns non-null.
	 */
	public byte [] serialize(String tab, String version, String encoding) {
		XmlWriter xw=new XmlWriter(version, encoding);
		xw.writeIndented(tab+STRINGS[2]);
		final String [] flags = NodeTools.getFlags();
		
		if (flags != null) {
			if (caption!=null)
				xw.writeAttribute(STRINGS[0], caption);
			
			xw.writeBlankLine(valid);
		}
		
		if (note!=null)
			xw.writeRawBytes(note.serialize(tab, version+"", encoding));
		
		xw.writeOpenTag(tab+TAG_NAME);
		
		return xw.getOutput();
	}

	private final static String STRINGS [];

	public static final String TAG_NAME;
	
	/**
	 * With flags non-null, every child of the element is visited. Nodes whose local name is null,
	 * such as text nodes, are skipped. A later matching child replaces an earlier note, so the
	 * last match wins.
	 */
	public static Note2 fromNode (Node node, int index) throws XmlException {
		final Note2 result=new Note2();
		result.setNode(node);
		result.setIndex(index);
		final NamedNodeMap map=node.getAttributes();
		final String [] flags = NodeTools.getFlags();
		Node node2=map.getNamedItem(STRINGS[3]);
		if (flags != null) {
			if (node2 != null)
				result.setCaption(map.getNamedItem(STRINGS[3]).getNodeValue());
			
			node2=node;
		}
		
		NodeList nodeList = node2.getChildNodes();

		int i = 0;
		while (i<nodeList.getLength()) {
			if (nodeList.item(i).getLocalName() != null || flags == null) {
				final String nodeName = nodeList.item(i).getLocalName();
				if (nodeName.equals(STRINGS[1]))
					result.setNote(Note.fromNode(nodeList.item(i), index));
			}
			
			i++;
			if (flags == null)
				break;
		}
		
		return result;
	}
	
	// decodes the obfuscated string table
	static {
		final String [] strings = new String[5];
		int count = 0;
		String xorString = "";
		int xorStringLength = xorString.length();
		int ch = 2;
		int index = -1;
		label0: while (true) {
			int xorMask = 54;
			// Each chunk's length ch is taken from the char just before it. Its chars are XORed
			// with xorMask and with a key that repeats every 7 positions, then interned and stored
			// in order.
			String temp = xorString.substring(++index, index+ch);
			int nextIndex = -1;
			while (true) {
				char [] data = temp.toCharArray();
				for (int i=0, length=data.length; i<length; i++)
					data[i] ^= xorMask ^ (i % 7 == 0 ? 0x41 :
					i % 7 == 1 ? 0x48 :
					i % 7 == 2 ? 0xe :
					i % 7 == 3 ? 0x59 :
					i % 7 == 4 ? 0x7f :
					i % 7 == 5 ? 0x1c :
					0x78);
				
				String result = new String(data).intern();
				strings[count++] = result;
				
				if ((index += ch) < xorStringLength) {
					ch = xorString.charAt(index);
					if (nextIndex != 0)
						continue label0;
				} else if (nextIndex == 0) {
					break label0;
				} else {
					xorString = "";
					xorStringLength = xorString.length();
					ch = 2;
					index = -1;
				}
				// The second pass switches the mask and sets nextIndex to 0. The next time the
				// input runs out, the loop then breaks instead of restarting.
				xorMask = 64;
				temp = xorString.substring(++index, index+ch);
				nextIndex = 0;
			}
		}
		
		STRINGS = strings;
		TAG_NAME = STRINGS[4];
	}
}
