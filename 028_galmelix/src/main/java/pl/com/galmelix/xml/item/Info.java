/*
 * Info is a TransformBase element whose value is the text of the first child of its node. parse
 * checks the node's local name, then stores the node and that text passed through XmlSerializer.
 * toBytes hands elementName to the inherited build. Both constants are decoded once in the static
 * block.
 */
package pl.com.galmelix.xml.item;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Info extends TransformBase {
	public static final String elementName;
	private static final String errorMessage;

    static {
        // The first decoded string becomes the error message and the second becomes the element
        // name.
        String str = decodeString("");
        String str2 = decodeString("");
        errorMessage = str;
        elementName = str2;
    }

	public Info() {
		super();
	}

    public byte[] toBytes(String s, String s2) {
        return build(elementName, s, s2);
	}

    public static Info parse(Node node) throws XmlException {
		// A node whose local name is null makes this equals call throw NullPointerException
		// instead of XmlException.
		if (node.getLocalName().equals(elementName)) {
			Info info = new Info();
			info.setNode(node);
			// Only the first child is read. A node with no children makes item(0) null, and the
			// call then throws NullPointerException.
			info.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return info;
		}
		throw new XmlException(errorMessage);
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String decodeString(String temp) {
	      // One pass with the key 6, 9, 14, 21, 7 by index mod 5. There is no separate
	      // one-character step here.
	      char[] chars = temp.toCharArray();
          for (int i = 0; i < chars.length; i++)
              switch (i % 5) {
                  case (0):
                      chars[i] ^= 6;
                      break;
                  case (1):
                      chars[i] ^= 9;
                      break;
                  case (2):
                      chars[i] ^= 14;
                      break;
                  case (3):
                      chars[i] ^= 21;
                      break;
                  default:
                      chars[i] ^= 7;
              }
	      return new String(chars).intern();
	    }
}
