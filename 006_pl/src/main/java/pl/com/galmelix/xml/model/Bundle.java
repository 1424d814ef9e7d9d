/*
 * Holds a list of Record items and an optional label, and converts them to and from XML. A static
 * block builds the tag-name table once, at class load. encode writes a prefixed opening element,
 * then each record's own bytes, then a final tag. parse turns each matching child element of a DOM
 * node into a Record.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends XmlNodeBase {

	/**
	 * Filled only by the static block below: index 0 opens encoded output, 1 selects record
	 * children when parsing, 2 is the parse error message, and 3 is written last and exposed as
	 * tag2.
	 */
	private final static String[] tagNames;
	
	// decodes the XOR-masked tag names, read in two parts
	static{
		String s = "";

		String[] decodedStrings = new String[4];
		int stringCount = 0;

		int sLength = s.length();
		int subLength = 14;
		int key = 100;
		boolean lastPart = false;
		int i = -1;
		while(true){
			// Because i starts at -1, the first chunk is s[0, subLength). When text remains, the
			// char right after a chunk gives the next chunk's length, and the next chunk starts
			// one past that char.
			int subStart = ++i;
			i = i + subLength;
			char chars[] = s.substring(subStart,i).toCharArray();
			int currentDecodeCharacter = 0;
			do{
				int currentMask;
				switch(currentDecodeCharacter%7){
				case 0: 
					currentMask = 76;
					break;
				case 1: 
					currentMask = 99;
					break;
				case 2: 
					currentMask = 64;
					break;
				case 3: 
					currentMask = 114;
					break;
				case 4: 
					currentMask = 113;
					break;
				case 5: 
					currentMask = 120;
					break;
				default: 
					currentMask = 38;
				}
				// Each char is XORed with key XOR a mask that cycles over seven values. For
				// position 0 in the first part that is 100 ^ 76 = 40.
				chars[currentDecodeCharacter] = (char) (chars[currentDecodeCharacter]^(key^currentMask));
				currentDecodeCharacter++;
			}while(currentDecodeCharacter<chars.length);
			String stringPart = new String(chars).intern();
			decodedStrings[stringCount++]=stringPart;
			if(i<sLength){
				subLength=s.charAt(i);
				continue;
			}
			if(lastPart) break;
			// Restarts the same loop on the second part, with its own first length and key.
			// lastPart makes the loop stop once this part is used up.
			s = "";
			sLength = s.length();
			subLength = 43;
			key = 102;
			i = -1;
			lastPart = true;
		}
		tagNames = decodedStrings;
	}


	public final static String tag2 = tagNames[3];
	private List<Record> items = new ArrayList<Record>();
	private String label = null;

	public List<Record> getItems()
	{
		return items;
	}

	public void setItems(List<Record> items) {
		this.items = items;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte[] encode(String password, String uid) {

		String[] s = AbstractSerializer.getStrings();
		XmlWriter xw = new XmlWriter(password, uid);
		
		xw.writePrefixed(tagNames[0], valid);
		
		for(Record r:items){

			// Every record is written with the same password and uid. Concatenating "" turns a
			// null password into the text "null".
			xw.writeRawBytes(r.toBytes(password+"", uid));
			if(s==null) return xw.getOutput();
		}

		xw.writeOpenTag(tagNames[3]);

		return xw.getOutput();

	}
	

	public static Bundle parse(Node node) throws XmlException {

		Bundle b = new Bundle();

		String[] s = AbstractSerializer.getStrings();
		
		b.setNode(node);
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			if(s==null) break;
			String localName = nodeList.item(i).getLocalName();
			if (localName!=null && localName.equals(tagNames[1])) {
				Record r = Record.fromNode(nodeList.item(i));
				b.items.add(r);
			}

		}

		// Checked after the loop, so only a node with no children at all is an error. Children
		// that never match just leave items empty.
		if(nodeList.getLength()==0) throw new XmlException(tagNames[2]);
		return b;

	}
	

}
