package pl.com.galmelix.xml.sign;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * Signature value - XML counterpart.
 * 
 */
public class SignatureValue extends TransformBase {
	

	public static final String rootName;
	private static final String[] strings3;
	
	public byte[] toBytes(String prefix, String baseUri) {
		return build(strings3[2], prefix, baseUri);
	}
	
	/**
	 * Parses an XML document and creates a new <code>SignatureValue</code> object.
	 * @param node XML document
	 * @return parsed <code>SignatureValue</code> object.
	 */
	public static SignatureValue parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings3[0])) {
			
			SignatureValue sig = new SignatureValue();
			sig.setNode(node);
			String rawValue=node.getChildNodes().item(0).getNodeValue();
			String val=XmlSerializer.passThrough(rawValue);
			sig.setValue(val);
			
			return sig;
		}
		else {
			throw new XmlException(strings3[1]);
		}
	}
	

	
	static {
		String[] decoded = new String[3];
		int stringCount = 0;
		String s = "";
		int length = "".length();
		char encryptionType = '\f';
		int counter = -1;
	  
		while (true) {
			
			char[] decryptedArray = s.substring(++counter, counter + encryptionType).toCharArray();
			int index = 0;
			do {
				char keyPart2;
				switch (index % 7) {
				case 0: 
					keyPart2 = '@';
					break;
				case 1: 
					keyPart2 = '\u0003';
					break;
				case 2: 
					keyPart2 = '\u001c';
					break;
				case 3: 
					keyPart2 = 'C';
					break;
				case 4: 
					keyPart2 = '\u0016';
					break;
				case 5: 
					keyPart2 = 'd';
					break;
				default: 
					keyPart2 = 'j';
				}
				decryptedArray[index] = (char) (decryptedArray[index] ^ (59 ^ keyPart2));
				index++;
			} while (index < decryptedArray.length);
			
			decoded[stringCount++] = new String(decryptedArray).intern();
			if ((counter += encryptionType) < length) {
				encryptionType = s.charAt(counter);
			}
			else {
				break;
			}
		}
		strings3 = decoded;
		rootName = strings3[2];
	}
}
