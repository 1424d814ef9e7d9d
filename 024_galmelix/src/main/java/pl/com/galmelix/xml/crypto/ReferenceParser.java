/*
 * Builds a ReferenceParser from a DOM node, keeping only the first child whose local name equals
 * tokens[1] as a FileLocation. Unlike the other two parsers, it records no Property reference. The
 * tokens array, filled by unpack in the static initializer, supplies the matched name, the error
 * message, label and the prefix that buildBytes passes on.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ReferenceParser extends BaseCodec {
	
	public final static String label;
	
	public byte[] buildBytes(String cksum, String hash) {
		return buildBytes(tokens[2], cksum, hash);
	}

	public static ReferenceParser parse(Node node) throws XmlException {
		ReferenceParser reference = new ReferenceParser();
		reference.setNode(node);

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name;
        	if ((name = children.item(i).getLocalName()) == null)
        		continue;
            // only the first matching child is taken
            if (name.equals(tokens[1])) {
            	reference.addLocation(FileLocation.parseLocation(children.item(i)));   
            	break;
            }
        }

        if (children.getLength() == 0)
        	throw new XmlException(tokens[3]);
        
        return reference;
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
			// Each token is partLength chars long. After it, pos lands on a char whose value is
			// the next token's length, and the pos++ at the top of the loop steps past it. For
			// example, with partLength 3 and a length char of 2, the first token spans indexes 0
			// to 2, the length sits at 3 and the second token spans 4 to 5.
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int keyNum = 0;
			do {
				int mask;
				switch (keyNum % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 42;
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
		String tokenParts[] = new String[4];
		int i = 0;
		i = unpack("", '\t', 46, tokenParts, i);
		i = unpack("", '\t', 80, tokenParts, i);
		tokens = tokenParts;
		label = tokens[0];
	}

}
