/*
 * Represents a response envelope that is encoded and parsed through the shared AbstractEnvelope
 * logic. A static block builds its tag-name table at class load. encode passes tag 2 to build.
 * parse fills the signer from tag 3 or the encrypter from tag 4, whichever child element comes
 * first.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Response extends AbstractEnvelope {
	
	private final static String[] tagNames;
	
	// decodes the XOR-masked tag names, read in two parts
	static{
		String s = "";
		// Five slots, so the two decode passes together must yield at most five chunks, or the
		// store runs past the array.
		String[] decodedStrings = new String[5];
		int stringCount = 0;
		int sLength = s.length();
		int subLen = 17;
		int key = 16;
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
					currentMask = 125;
					break;
				case 1: 
					currentMask = 44;
					break;
				case 2: 
					currentMask = 113;
					break;
				case 3: 
					currentMask = 83;
					break;
				case 4: 
					currentMask = 114;
					break;
				case 5: 
					currentMask = 74;
					break;
				default: 
					currentMask = 44;
				}
				// The mask for position 0 in the first part is 16 ^ 125 = 109. Masks repeat every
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
			subLen = 3;
			key = 73;
			i = -1;
			lastPart = true;
		}
		tagNames = decodedStrings;
	}

	public final static String rootTag = tagNames[0];

	public byte[] encode(String password, String uid) {
		return build(tagNames[2],password,uid);
	}

	public static Response parse(Node node) throws XmlException {

		Response r;
		r = new Response();
		r.setNode(node);
		
		String[] s = getDecodedStrings();
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			if(s==null) break;
			String localName = nodeList.item(i).getLocalName();
			// Non-element children such as text nodes have no local name and are skipped.
			if(localName==null) continue;
			// reading stops at the first recognised child element
			if ( localName.equals(tagNames[3]) ) {
				FileLocation fileLocation = FileLocation.fromNode(nodeList.item(i));
				r.setSigner(fileLocation);
				break;
			} 
			if (localName.equals(tagNames[4])) {
				BinaryData bd = BinaryData.fromNode(nodeList.item(i));
				r.setEncrypter(bd);
				break;
			}
		}
		
		// Only a node with no children throws. Children that match neither tag leave both signer
		// and encrypter unset.
		if(nodeList.getLength()==0) throw new XmlException(tagNames[1]);
		return r;
	}

}
