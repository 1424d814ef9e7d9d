/*
 * Builds a KeyValueParser from a DOM node. It scans the node's children, keeps the first one whose
 * local name matches one of two tokens (as a FileLocation or as a Property reference), and then
 * stops. Element names, the error message and label all come from tokens, which the static
 * initializer fills through unpack when the class is initialized. buildBytes forwards to the
 * inherited three-argument buildBytes with a fixed token as its first argument.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.Property;

public class KeyValueParser extends BaseCodec {
	
	public final static String label;

	public byte[] buildBytes(String cksum, String hash) {
		return buildBytes(tokens[1], cksum, hash);
	}

	public static KeyValueParser parse(Node node) throws XmlException {
		KeyValueParser keyValue = new KeyValueParser();
		keyValue.setNode(node);
		
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
        	String name;
        	// Nodes with no local name, such as text nodes, cannot match and are passed over.
        	if ((name = children.item(i).getLocalName()) == null)
        		continue;
            // only the first matching child is taken
            if (name.equals(tokens[2])) {
            	keyValue.addLocation(FileLocation.parseLocation(children.item(i)));
            	break;
            }
            else if (children.item(i).getLocalName().equals(tokens[0])) {
            	keyValue.addReference(Property.read(children.item(i)));
            	break;
            }            
        }
        
        // This tests only that the node has children, so a node whose children never matched still
        // yields a parser with nothing added.
        if (children.getLength() == 0)
        	throw new XmlException(tokens[3]);
        
        return keyValue;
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
					mask = 20;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 63;
					break;
				}
				chars[keyNum] = (char) (chars[keyNum] ^ (seed ^ mask));
				keyNum++;
			} while (keyNum < chars.length);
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
		// The second call starts at the index the first one returned, so both sections fill
		// tokenParts in sequence, and the five slots must hold every token they produce.
		i = unpack("", '\f', 75, tokenParts, i);
		i = unpack("", '*', 17, tokenParts, i);
		tokens = tokenParts;
		label = tokens[4];
	}

}
