/*
 * Parses a request element into a SignerBase that holds either an encryptor, read by
 * ResourceElement.parseResource, or a signer, read by BinaryResource.fromNode. encode serialises
 * it through the inherited buildMessage under rootName. parse takes no children at all when
 * getSessionKey() returns non-null.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class Query extends SignerBase {
	
	public static final String rootName = decode("");
	
	/**
	 * names[0] and names[2] are the two child element names parse accepts; names[1] is the message
	 * for an element with no children.
	 */
	private static final String[] names = {decode(""), decode(""), decode("")};
	
	// Constant strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 17;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public byte[] encode(String prefix, String encoding) {
		return buildMessage(rootName, prefix, encoding);
	}

	
	public static Query parse(Node node) throws Exception {
	
		// Here the skip flag comes from the inherited session key, not from SignerBase.dirty as in
		// the other parsers.
		boolean dirty_copy = getSessionKey() != null;
		
		Query entry = new Query();
		
		entry.setNode(node);
	
		NodeList list = node.getChildNodes();
	
		int i = 0;
		
		// only the first recognised child element is read
		while ((i < list.getLength()) && !dirty_copy) {
			
			if (!dirty_copy)
			if (list.item(i).getLocalName() != null) {
				if (list.item(i).getLocalName().equals(names[2])) {
	
					entry.setEncryptor(
							ResourceElement.parseResource(
									list.item(i)));
					// The loop runs only while dirty_copy is false, so this break is always taken
					// once an encryptor is read.
					if (!dirty_copy)
						break;
					
				}
			
				if (list.item(i).getLocalName().equals(names[0])) {

					entry.setSigner(
							BinaryResource.fromNode(
									list.item(i)));
				
					break;
				
				} 
			}
			
			i++;
			
		}
		
		// The empty-element check runs even when the loop was skipped, so a node with no child
		// nodes always raises names[1].
		if (list.getLength() == 0)
			throw new Exception(names[1]);
		
		return entry;
	}

}
