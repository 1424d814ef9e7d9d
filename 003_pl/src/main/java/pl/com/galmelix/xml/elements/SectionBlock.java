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

public class SectionBlock extends Reference2 {
	
	public static final String label;
	private static final String[] strings;

	// Decodes the class's string table from two encoded sources
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '&';
		int key = 35;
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
					mask = 81;
					break;
				case 1:
					mask = 122;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 68;
					break;
				}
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
			secondSource = true;
			encoded = "";
			length = encoded.length();
			partLength = '\u0007';
			key = 8;
			pos = -1;
		}
		strings = decoded;
		label = strings[6];
	}

	
	public static SectionBlock fromNode(Node n) throws XmlException{
		
		SectionBlock section = new SectionBlock();
		
		int flag = AbstractRequest.getFlag();
		
		section.setNode(n);
		
		NamedNodeMap attributes = n.getAttributes();
		
		try{
			{
			Node temp = attributes.getNamedItem(strings[1]);
			if (temp != null)
				section.setLocation(new URI(attributes.getNamedItem(strings[1]).getNodeValue()));
			}
		}catch (URISyntaxException e) {throw new XmlException(e.getMessage(), e);}
		
		NodeList list = n.getChildNodes();
		// children are only parsed while the flag is set
		if (flag != 0)
		{
			for(int i=0;i<list.getLength();i++)
			{
				if (list.item(i).getLocalName() == null)
					continue;
				if(list.item(i).getLocalName().equals(strings[5]))
					section.setTarget(LabelElement.parse(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[4]))
					section.setHandler(Envelope3.fromNode(list.item(i)));
			}
		}
		if (list.getLength() == 0)throw new XmlException(strings[0]);
		return section;
	}

	public byte[] encode(String spaces, String lineSeparator){
		XmlWriter writer = new XmlWriter(spaces, lineSeparator);
		
		int flag = AbstractRequest.checkFlag();
		
		writer.writeIndented(strings[3]);
		
		if (flag == 0)
		{
			if(location != null)
				writer.writeAttribute(strings[2], location.toASCIIString());
		
			writer.writeBlankLine(valid);
		
			writer.writeRawBytes(target.encode(spaces + "", lineSeparator));
			
			writer.writeRawBytes(handler.encode(spaces + "", lineSeparator));
		
			writer.writeOpenTag(strings[6]);
		}
		return writer.getOutput();
	}
	
}
