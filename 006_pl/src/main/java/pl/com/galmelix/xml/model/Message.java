/*
 * Represents an envelope that is encoded and parsed through the shared AbstractEnvelope logic. A
 * static block builds its tag-name table at class load. encode passes tag 2 to build. parse fills
 * either the signer or the encrypter from the first matching child of a DOM node.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Message extends AbstractEnvelope {


	private final static String[] tagNames;

	// decodes the XOR-masked tag names, read in two parts
	static{
		String s = "";
		// Five slots, so the two decode passes together must yield at most five chunks, or the
		// store runs past the array.
		String[] decodedStrings = new String[5];
		int stringCount = 0;
		int sLength = s.length();
		int subLen = 20;
		int key = 6;
		boolean lastPart = false;
		int i = -1;
		while(true){
			int subStart = ++i;
			i = i + subLen;
			char chars[] = s.substring(subStart,i).toCharArray();
			int currentDecodeCharacter = 0;
			do{
				int currentMask;
				switch(currentDecodeCharacter%7){
				case 0: 
					currentMask = 120;
					break;
				case 1: 
					currentMask = 125;
					break;
				case 2: 
					currentMask = 63;
					break;
				case 3: 
					currentMask = 84;
					break;
				case 4: 
					currentMask = 14;
					break;
				case 5: 
					currentMask = 110;
					break;
				default: 
					currentMask = 36;
				}
				// The mask for position 0 in the first part is 6 ^ 120 = 126. Masks repeat every
				// seven chars.
				chars[currentDecodeCharacter] = (char) (chars[currentDecodeCharacter]^(key^currentMask));
				currentDecodeCharacter++;
			}while(currentDecodeCharacter<chars.length);
			String stringPart = new String(chars).intern();
			decodedStrings[stringCount++]=stringPart;
			if(i<sLength){
				subLen=s.charAt(i);
				continue;
			}
			if(lastPart) break;
			s = "";
			sLength = s.length();
			subLen = 49;
			key = 33;
			i = -1;
			lastPart = true;
		}
		tagNames = decodedStrings;
	}

	public final static String rootTag = tagNames[0];

	public byte[] encode(String password, String uid) {
		return build(tagNames[2],password,uid);
	}

	public static Message parse(Node node) throws XmlException {
		
		Message m;
		m = new Message();
		m.setNode(node);
		
		String[] s = getDecodedStrings();
		
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			if(s==null) break;
			String localName = nodeList.item(i).getLocalName();
			// Non-element children such as text nodes have no local name and are skipped.
			if(localName==null) continue;
			// reading stops at the first recognised child element
			if ( localName.equals(tagNames[4]) ) {
				FileLocation fileLocation = FileLocation.fromNode(nodeList.item(i));
				m.setSigner(fileLocation);
				break;
			}
			if (localName.equals(tagNames[1])) {
				BinaryData bd = BinaryData.fromNode(nodeList.item(i));
				m.setEncrypter(bd);
				break;
			}
		}

		// Only a node with no children throws. Children that match neither tag leave both signer
		// and encrypter unset.
		if(nodeList.getLength()==0) throw new XmlException(tagNames[3]);
		return m;
	}

}
