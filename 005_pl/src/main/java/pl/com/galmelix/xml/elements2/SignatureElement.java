/*
 * Represents a signature element over a DOM node and adds signing helpers on top of BaseEngine. A
 * static initializer first builds a private table of three strings: its third entry is both the
 * public element name and the local name `fromNode` matches, and its second entry is the error
 * message for a mismatch. `signBytes` appends the first table entry to its first argument before
 * delegating to the parent. `signData` delegates with the configured prefix plus the element name.
 * `fromNode` wraps a matching node and, unless the engine mode is zero, stores the node's first
 * child value as the key.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.Defaults;

public class SignatureElement
	extends
		BaseEngine{
	/**
	 * Assigned at the end of the static block from the third table entry, so it always equals the
	 * name `fromNode` compares against.
	 */
	public static final java.lang.String elementName;
	
	private static final java.lang.String[] strings;
	static {
		String temp = "";
		String[] result = new String[3];
		int currentStringIndex = 0;
		int previousIndex = -1;
		int tempLength = temp.length();
		// Length of the first entry; every later entry's length is read from the character just
		// after the previous entry.
		int currentChunkSize = 11;
		do{
			char[] aChars;
			// Steps past the length character (or, on the first pass, from -1 to 0) so the next
			// chunk starts on real data.
			previousIndex++;
			aChars = temp.substring(previousIndex, previousIndex + currentChunkSize).toCharArray();
			for (int charArrayIndex = 0; charArrayIndex < aChars.length; charArrayIndex++) {
				int mask;
				// The key cycles with period 7 over the position within the entry, and each
				// character is XORed with 21 combined with that position's value.
				switch (charArrayIndex % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 16;
						break;
				}
				aChars[charArrayIndex] ^= 21 ^ mask;
			}
			result[currentStringIndex++] = (new String(aChars)).intern();
			previousIndex += currentChunkSize;
			// Ends once the cursor reaches the end of the source, so no length character is read
			// past it.
			if (previousIndex >= tempLength)
				break;
			currentChunkSize = temp.charAt(previousIndex);
		} while (true);
		strings = result;
		elementName = strings[2];
	}

	/**
	 * Signs the given values, appending the element name suffix to the first argument.
	 */
	@Override
	public byte[] signBytes(final java.lang.String certHash, final java.lang.String sourceName, final java.lang.String caId){
		return super.signBytes(certHash + strings[0], sourceName, caId);
	}
	
	/**
	 * Signs the given values using the configured prefix followed by this element's name.
	 */
	public byte[] signData(final java.lang.String key, final java.lang.String digestHash){
		return super.signBytes(Defaults.getPrefix() + strings[2], key, digestHash);
	}
	
	/**
	 * Check if the node is SignatureElement element and returns corresponding instance
	 * @param node Node
	 * @throws XmlException if node is not a SignatureElement element
	 * @return SignatureElement
	 */
	public static SignatureElement fromNode(Node node)
	throws
		XmlException{
		
		try {
			// Read before the name check; when it is zero, a matching node is returned with only
			// its node set and no key.
			int mode = BaseEngine.modeOffset();
			
			String nodeName = node.getLocalName();
			if (nodeName.equals(strings[2])) {
				SignatureElement instance = new SignatureElement();
				instance.setNode(node);
				// `item(0)` yields null for a node without children, in which case the key stays
				// empty.
				Node child = node.getChildNodes().item(0);
				String key = "";
				if (mode == 0)
					return (instance);
				if (child != null)
					key = XmlSerializer.passThrough(child.getNodeValue());
				instance.setKey(key);
				return (instance);
			}
			throw (new XmlException(strings[1]));
		}
		catch ( XmlException ex) {
			// `unwrap` returns its argument unchanged, so the original exception propagates.
			throw unwrap(ex);
		}
	}
	private static XmlException unwrap(XmlException exception) {
		return exception;
	}
}
