/*
 * Builds a SignedInfoParser from a DOM node. It walks the child nodes and stores the first child
 * named tokens[1] as a FileLocation, or the first named tokens[3] as a Property reference,
 * whichever comes first. Element names, the error text, label and the buildBytes prefix are all
 * slots of tokens, which the static initializer fills by calling unpack twice in order. buildBytes
 * delegates to the inherited three-argument form.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.Property;

public class SignedInfoParser extends BaseCodec {
	
	public final static String label;

	public byte[] buildBytes(String cksum, String hash) {
		return buildBytes(tokens[0], cksum, hash);
	}

	public static SignedInfoParser parse(Node node) throws XmlException {
		SignedInfoParser signedInfo = new SignedInfoParser();
		signedInfo.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {

            String name;

            // A null local name marks a node, such as text or a comment, that cannot match either
            // token.
            if ((name = children.item(i).getLocalName()) == null)
            	continue;
            
            // only the first matching child is taken
            if (name.equals(tokens[1])) {
            	signedInfo.addLocation(FileLocation.parseLocation(children.item(i)));
            	break;
            }
            else if (children.item(i).getLocalName().equals(tokens[3])) {
            	signedInfo.addReference(Property.read(children.item(i)));
            	break;
            }
        }
        
        // Only an empty child list throws, with tokens[2] as its message; children that matched
        // nothing still return the parser.
        if (children.getLength() == 0)
        	throw new XmlException(tokens[2]);
        
        return signedInfo;
	}
	
	private final static String tokens[];
	
	/**
	 * Decodes one packed section of length-prefixed tokens into out, starting at index.
	 * Returns the next free index.
	 */
	private static int unpack(String packed, char partLength, int seed, String[] out, int index) {
		int limit = packed.length();
		int pos = -1;
		do {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int keyNum = 0;
			do {
				int mask;
				switch (keyNum % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 85;
					break;
				default:
					mask = 114;
					break;
				}
				// Each char is XORed with seed ^ mask, and mask is chosen by position modulo
				// seven, so position 8 uses the same mask as position 1.
				chars[keyNum] = (char) (chars[keyNum] ^ (seed ^ mask));
				keyNum++;
			} while (keyNum < chars.length);
			// Interning makes each token the same instance as any equal interned string.
			out[index++] = new String(chars).intern();
			pos += partLength;
			if (pos < limit)
				partLength = packed.charAt(pos);
		} while (pos < limit);
		return index;
	}

	static {
		String tokenParts[] = new String[5];
		int i = 0;
		i = unpack("", '\n', 54, tokenParts, i);
		i = unpack("", '\f', 57, tokenParts, i);
		tokens = tokenParts;
		// label is set last because it reads a slot that only exists once both unpack calls have
		// run.
		label = tokens[4];
	}

}
