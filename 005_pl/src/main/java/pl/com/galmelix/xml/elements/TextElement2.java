/*
 * Reads and writes one text element with an optional attribute. parse takes the attribute named by
 * a names-table entry and the value of the first child node. encode writes them back through
 * XmlWriter. When ElementParser reports control flags, parse returns an instance with no text or
 * attribute, and encode emits only the first indented entry.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TextElement2 extends XmlNodeBase {

	public static final String namespace;
	
	private String text;
	/**
	 * Set only by parse, so an instance built with the constructor never writes the attribute.
	 */
	private String attrValue;

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public static TextElement2 parse(Node node) throws Exception{
		String[] flags = ElementParser.getControlFlags();
		
		// Any node with a local name is accepted; its name itself is not checked.
		if(node.getLocalName() != null){
			TextElement2 value = new TextElement2();
			
			//Attributes
			Node attr = node.getAttributes().getNamedItem(names[3]);
			if(flags != null)
				return value;
			if(attr != null)
				value.attrValue = attr.getNodeValue();
			//Text
			value.text = node.getChildNodes().item(0).getNodeValue();
			return value;
		}
		else
			throw new XmlException(names[0]);
	}

	public byte[] encode(String tag, String attrNs)
	{		
		String[] flags = ElementParser.getControlFlags();
		
		// tag and attrNs are passed straight to the writer; the bytes come from getOutput.
		XmlWriter writer = new XmlWriter(tag, attrNs);
		writer.writeIndented(names[2]);
		
		if(flags == null)
		{
			if (attrValue != null)
				writer.writeAttribute(names[1], attrValue);
			
			// Runs only when there are no control flags, after the optional attribute.
			writer.writeBlankLine(valid);
			writer.writeEscaped(text);
			
			writer.writeOpenTag(names[4]);
		}
		
		return writer.getOutput();
	}
	

	
	private final static String[] names;
	// Decodes the string table used by this class
	static
	{
		
		// Five slots, filled across both passes.
		String[] decoded = new String[5];
		int count = 0;
		
		String encoded = "";
		int length = encoded.length();
		// The first pass uses a chunk length of 28 and key 84; the second uses 4 and key 83.
		char chunkLength = (char)28;
		int index = -1;
		int key = 84;
		boolean lastPart = false;
		while(true)
		{
			index++;
			String chunk = encoded.substring(index, index + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			do
			{
				chars[pos] = (char)(chars[pos]
						^ (key
								^ (pos
										% 7 == 0 ? 
												13 : 
										pos % 7 == 1 ?
												101 :
										pos % 7 == 2 ?
												36 : 
										pos % 7 == 3 ?
												34:
										pos % 7 == 4
												? 22 : 
										pos % 7 == 5 ? 
												42 : 
												69)));
				pos++;
			}
			while(pos < chars.length);
			
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if(index < length)
			{
				chunkLength = encoded.charAt(index);
				continue;
			}
			if(lastPart)
				break;
			encoded = "";
			length = encoded.length();
			chunkLength = (char) 4;
			index = -1;
			key = 83;
			lastPart = true;
		}
		
		names = decoded;
		namespace = names[4];
	}
}
