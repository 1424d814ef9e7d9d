package pl.com.galmelix.xml.block;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.DigestMethod;
import pl.com.galmelix.xml.element2.ElementBase;
import pl.com.galmelix.xml.element2.FootnoteElement;
import pl.com.galmelix.xml.element2.Header3;
import pl.com.galmelix.xml.element2.LinkElement;
import pl.com.galmelix.xml.element2.NameElement;

public class BlockParser extends ElementBase {

	private static final String[] strings;
	public byte[] toBytes( String value, String  digestMethodUri) {
		return toBytes(BlockParser.strings[3], value, digestMethodUri);
	}
	
	public static final String rootName;
	public static BlockParser parse (Node node) throws XmlException {
		BlockParser ele = new BlockParser();
		ele.setNode(node);
		NamedNodeMap map = node.getAttributes();
		String context = EncryptedNode.getKey();
		Node node_1 = map.getNamedItem(BlockParser.strings[7]);
		Node node_2;
		if (context == null) {
			node_2 = node_1;
		} else {
			if (node_1 != null)
				ele.setName(
						map.getNamedItem(BlockParser.strings[2]).getNodeValue());
			node_2 = node;
		}
		NodeList childNodes = node_2.getChildNodes();

		if (context == null) {
			// Without a key only the strings[4] test is made, and the scan never stops
			int i = 0;
			boolean matches = childNodes.item(i).getLocalName().equals(BlockParser.strings[4]);
			while (true) {
				if (matches)
					ele.add(FootnoteElement.parse(childNodes.item(i)));
				i++;
				matches = i < childNodes.getLength()
						? childNodes.item(i).getLocalName().equals(BlockParser.strings[4])
						: childNodes.getLength() != 0;
			}
		}

		for (int i = 0; i < childNodes.getLength(); i++) {
			String nodeName = childNodes.item(i).getLocalName();
			if (nodeName == null)
				continue;
			if (nodeName.equals(BlockParser.strings[4])) {
				ele.add(Header3.parse(childNodes.item(i)));
				continue;
			}
			if (childNodes.item(i).getLocalName().equals(BlockParser.strings[6])) {
				ele.add(NameElement.parse(childNodes.item(i)));
				continue;
			}
			if (childNodes.item(i).getLocalName().equals(BlockParser.strings[0])) {
				ele.add(DigestMethod.parse(childNodes.item(i)));
				continue;
			}
			if (childNodes.item(i).getLocalName().equals(BlockParser.strings[5])) {
				ele.add(LinkElement.parse(childNodes.item(i), -1));
				continue;
			}
			if (childNodes.item(i).getLocalName().equals(BlockParser.strings[9])) {
				ele.add(BinaryResource.fromNode(childNodes.item(i)));
				continue;
			}
			if (childNodes.item(i).getLocalName().equals(BlockParser.strings[8]))
				ele.add(FootnoteElement.parse(childNodes.item(i)));
		}
		if (childNodes.getLength() == 0)
			throw new XmlEngineException(BlockParser.strings[1]);
		return ele;
	}
		
	


// Decodes two packed string tables: the first with key 45 and chunks
// starting at length 6, the second with key 8 and chunks starting at length 7.
static {
	String[] hashes = new String[11];
	int count = 0;
	String text = "";
	int len = "".length();
	char chunkLength ='\u0006';
	int resultHolder = -1;
	int keyBase = 45;
	boolean secondTable = false;
	while (true) {
		resultHolder++;
		char[] charArr = text.substring(resultHolder, resultHolder + chunkLength).toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 98;
					break;
			}
			charArr[i] ^= (keyBase ^ mask);
			i++;
		} while (i < charArr.length);
		hashes[count++] = new String(charArr).intern();
		if ((resultHolder += chunkLength) < len) {
			chunkLength = text.charAt(resultHolder);
			continue;
		}
		if (secondTable)
			break;
		text = "";
		len = "".length();
		chunkLength = '\u0007';
		resultHolder = -1;
		keyBase = 8;
		secondTable = true;
	}
	strings = hashes;
	rootName = strings[10] ;
	
}
}
