/*
 * Holds the parsed sections of one XML element and builds them from a DOM node. parse checks the
 * node's local name against an entry of the static names table, then walks the child nodes and
 * hands each one, by its local name, to the matching section parser, storing the result through a
 * setter. When ElementParser reports control flags, the loop stops before the first child and an
 * empty instance is returned. A node with any other name raises XmlException.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.parse.TextListNode;
import pl.com.galmelix.xml.section.Body;

public class RecordElement extends XmlNodeBase 
{

	/**
	 * Assigned once, from an entry of the names table, at the end of the static initializer.
	 */
	public static final String namespace;
	
	/**
	 * Each section field keeps the last matching child: a repeated child of the same name
	 * overwrites the earlier one, and an absent child leaves the field null.
	 */
	private Body header;
	private Properties2 body;
	private TextListNode items;
	private Footer2 footer;
	private Footer settings;
	private Record record;

	public RecordElement()
	{
	}

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

	public Footer getSettings() {
		return settings;
	}

	public void setSettings(Footer settings) {
		this.settings = settings;
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	public TextListNode getItems() {
		return items;
	}

	public void setItems(TextListNode items) {
		this.items = items;
	}

	public Properties2 getBody() {
		return body;
	}

	public void setBody(Properties2 body) {
		this.body = body;
	}

	public Body getHeader() {
		return header;
	}

	public void setHeader(Body header) {
		this.header = header;
	}
	public static RecordElement parse(Node node) throws Exception
	{
		// Read once before the loop, so a non-null result ends the loop on its first pass.
		String[] flags = ElementParser.getControlFlags();
		
		if(node.getLocalName().equals(names[7])){
			RecordElement value = new RecordElement();
			NodeList child = node.getChildNodes();
			
			/**
			 * Tworzna jest pusta wartoœci value
			 * w kolejnych iteracjach umieszczane s¹ w niej elemenety otrzymane podczas parsowania
			 */
			for(int i = 0; i < child.getLength(); i++)
			{
				/**
				 * RecordElement:
				 * 1. Header
				 * 2. Properties
				 * 3. Record
				 * 4. Items
				 * 5. Footer
				 * 6. Footer
				 */
				if(flags != null)
					break;
				
				Node childNode = child.item(i);
				
				// Text, comment and whitespace nodes have no local name; skipping them keeps the
				// equals calls below off null.
				if(childNode.getLocalName() == null)
					continue;
				childNode = child.item(i);
				
				/**
				 * 1. Header
				 */
				if(childNode.getLocalName().equals(names[5]))
					value.setHeader(Body.parse(child.item(i)));
				/**
				 * 2. Properties
				 */	
				else if(child.item(i).getLocalName().equals(names[8]))
					value.setBody(Properties2.fromNode(child.item(i)));
				/**
				 * 3. Record
				 */
				else if(child.item(i).getLocalName().equals(names[2]))
					value.setRecord(Record.parseNode(child.item(i)));
				/**
				 * 4. Items
				 */
				else if(child.item(i).getLocalName().equals(names[1]))
					value.setItems(TextListNode.parse(child.item(i)));
				/**
				 * 5. Footer
				 */
				else if(child.item(i).getLocalName().equals(names[4]))
					value.setFooter(Footer2.parse(child.item(i)));
				/**
				 * 6. Footer
				 */
				else if(child.item(i).getLocalName().equals(names[0]))
					value.setSettings(Footer.parse(child.item(i)));
	
			}
			// Children whose names match no entry are ignored.
			return value;
		}
		else
			throw new XmlException(names[6]);
	}
	
	
	private final static String[] names;
	// Decodes the string table used by this class
	static
	{
		
		// Nine slots, filled in the order the chunks appear across both passes.
		String[] decoded = new String[9];
		int count = 0;
		
		String encoded = "";
		int length = encoded.length();
		// The first pass starts with a chunk length of 8 and key 49.
		char chunkLength = (char)8;
		int index = -1;
		int key = 49;
		boolean lastPart = false;
		while(true)
		{
			index++;
			// After index++ skips the length character, the chunk is the next chunkLength
			// characters.
			String chunk = encoded.substring(index, index + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			do
			{
				// The mask cycles through seven constants by pos % 7, each XORed with the key; for
				// pos 9, 9 % 7 is 2, so the constant is 43 and the mask is 49 ^ 43 = 26.
				chars[pos] = (char)(chars[pos]
						^ (key
								^ (pos
										% 7 == 0 ? 
												43 : 
										pos % 7 == 1 ?
												50 :
										pos % 7 == 2 ?
												43 : 
										pos % 7 == 3 ?
												53:
										pos % 7 == 4
												? 2 : 
										pos % 7 == 5 ? 
												76 : 
												121)));
				pos++;
			}
			while(pos < chars.length);
			
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if(index < length)
			{
				// The character after a chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(index);
				continue;
			}
			if(lastPart)
				break;
			// The second pass restarts with its own source, a chunk length of 16 and key 31.
			encoded = "";
			length = encoded.length();
			chunkLength = (char) 16;
			index = -1;
			key = 31;
			lastPart = true;
		}
		
		names = decoded;
		namespace = names[3];
	}

}
