/*
 * Converts an XML element to a ListBlock and back. fromNode reads an optional URI attribute and,
 * when AbstractRequest.getFlag() is nonzero, the target and handler child elements. encode writes
 * the element through XmlWriter, adding its body only when AbstractRequest.checkFlag() returns
 * zero. Both methods take their element and attribute names from the strings table built by the
 * static initializer.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;
import pl.com.galmelix.xml.element2.Reference2;

public class ListBlock extends Reference2 {

	public static final String label;
	private static final String[] strings;

	// Decodes the class's string table from two encoded sources
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		// The first chunk's length is fixed here; each later chunk's length is the char that
		// follows the previous chunk.
		char partLength = 23;
		int key = 22;
		int pos = -1;
		boolean secondSource = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 74;
					break;
				}
				// Each char is XORed with key ^ mask, where the mask cycles by position j % 7, so
				// j = 8 uses the case 1 mask.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (secondSource)
				break;
			// The second source restarts at pos -1 because the loop increments pos before reading.
			secondSource = true;
			encoded = "";
			length = encoded.length();
			partLength = '-';
			key = 99;
			pos = -1;
		}
		strings = decoded;
		label = strings[3];
	}
	
	
	public byte[] encode(String spaces, String lineSeparator){
		int flag = AbstractRequest.checkFlag();
		
		XmlWriter writer = new XmlWriter(spaces, lineSeparator);
		
		writer.writeIndented(strings[2]);
		
		if (flag == 0){
			if(location != null)
				writer.writeAttribute(strings[4], location.toASCIIString());
		
			writer.writeBlankLine(valid);
		
			// target and handler are dereferenced here, so both must be set before encode runs
			// with a zero flag.
			writer.writeRawBytes(target.encode(spaces + "", lineSeparator));
			
			writer.writeRawBytes(handler.encode(spaces + "", lineSeparator));
		
			writer.writeOpenTag(strings[3]);
		}
		return writer.getOutput();
	}	
	
	public static ListBlock fromNode(Node n) throws XmlException{
		
		
		ListBlock listBlock = new ListBlock();
		listBlock.setNode(n);
		
		NamedNodeMap attributes = n.getAttributes();
		
		int flag = AbstractRequest.getFlag();
		
		try{
			Node temp = attributes.getNamedItem(strings[1]);
			if (temp != null)
				listBlock.setLocation(new URI(attributes.getNamedItem(strings[1]).getNodeValue()));
		}catch (URISyntaxException e) {throw new XmlException(e.getMessage(), e);}
		
		NodeList list = n.getChildNodes();
		// children are only parsed while the flag is set
		if (flag != 0)
		{
			for(int i=0;i<list.getLength();i++)
			{
				// Children without a local name, such as text nodes, are skipped, and a later
				// matching child overwrites an earlier one.
				if (list.item(i).getLocalName() == null)
					continue;
				if(list.item(i).getLocalName().equals(strings[6]))
					listBlock.setTarget(LabelElement.parse(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[0]))
					listBlock.setHandler(Envelope3.fromNode(list.item(i)));
			}
		}
		// Whitespace text counts as a child, and this check runs whatever the flag is.
		if (list.getLength() == 0)throw new XmlException(strings[5]);
		return listBlock;
	}
	
}
