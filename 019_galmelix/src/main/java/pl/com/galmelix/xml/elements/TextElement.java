/*
 * Wraps one text value under the TAG element: parse checks the node's local name, reads its
 * attributes and stores its first child's text after TextDecoder, and toBytes passes TAG to
 * writeElement.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.TextDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.BaseValueElement;

public class TextElement extends BaseValueElement {
   public static final String  TAG; 
   private static final String errorMessage; 

    static {
        errorMessage = decodeString("");
        TAG = decodeString("");
    }

    public TextElement() {
    }

    public byte[] toBytes(String id, String ns) {
        return this.writeElement(TAG, id, ns);
    }

    public static TextElement parse(Node n) throws XmlException {
        if(n.getLocalName().equals(TAG)) {
            TextElement te = new TextElement();
            te.readNode(n);
            // Only the first child node's value is used, so the element must have at least one
            // child.
            te.setValue(TextDecoder.decode(n.getChildNodes().item(0).getNodeValue()));

            return te;
        } else {
            throw new XmlException(errorMessage);
        }

    }

  /**
   * XORs each character with keys[index % 5] and interns the result.
   */
  private static String decodeString(String encodedString) {
    char[] keys = { 96, 78, 63, 54, 7 };
    char[] chars = encodedString.toCharArray();
    for (int index = 0; index < chars.length; ++index) {
      chars[index] = ((char)(chars[index] ^ keys[index % 5]));
    }

    return new String(chars).intern();
  }
}
