/*
 * Parses and writes one XML element whose text content becomes the header. parse checks the node's
 * local name against tagName, then stores the first child's value after passing it through
 * DomSerializer.identity. serialize hands the work to the inherited serializeWith.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TextElement extends AbstractSerializer {

	public byte[] serialize(String nimport, String encoding) {
		 // Passes the second decoded constant, along with the caller's prefix and encoding, to the
		 // inherited writer.
		 return serializeWith(strings9[1],nimport, encoding);
	}

public static TextElement parse(Node data) throws XmlException {  
	if(!data.getLocalName().equals(tagName))
		throw new XmlException(strings9[0]);  
	TextElement ret = new TextElement();
    ret.setNode(data);
    // Only the first child's value is read, so any later children are ignored.
    ret.setHeader(DomSerializer.identity(data.getChildNodes().item(0).getNodeValue()));

  
    return ret;
   }
	public static final String tagName;
	private static final String [] strings9;
	// decodes the packed string constants
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '0';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 107;
					break;
				case 4:
					key = 72;
					break;
				case 5:
					key = 99;
					break;
				default:
					key = 123;
					break;
				}
				// The key cycles every seven positions of j.
				chars[j] = (char) (chars[j] ^ (91 ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				// The character after each part gives the length of the next part, so the loop
				// skips it.
				partLength = packed.charAt(position);
				continue;
			}
			strings9 = decoded;
			tagName = strings9[2];
			break;
		}
	}

}
