/*
 * Wraps one XML element that holds a single text value: decode checks a DOM node's local name and
 * keeps the text of its first child, while encodeXML passes one entry of the static names table to
 * the inherited buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class PreferredSMIMEFormat extends XmlElementBase {
  public static final String defaultName;
  
public byte[] encodeXML(String namespace, String headElement) {
    // Uses names[0], while decode checks the node against names[1], the entry also published as
    // defaultName.
    return buildSignedElement(names[0],namespace,headElement);
  }
  
  public static PreferredSMIMEFormat decode(Node node)
    throws XmlException {
    PreferredSMIMEFormat preferredSMIMEFormat = null;
    int radFactor = DataObject.probeFlag();
    int childIndex = 0;
    Node currentNode = null;
    if (!node.getLocalName().equals(names[1]) ) {
      // Uses names[2] as the message; the node is rejected before any object is created.
      throw new XmlException(names[2]);
    }
    preferredSMIMEFormat = new PreferredSMIMEFormat();
    preferredSMIMEFormat.setNode(node);
    currentNode = node.getChildNodes().item(childIndex);
    // Text is kept only when radFactor is nonzero and a first child exists; otherwise the value is
    // set to the empty string, so it is not left unset.
    if ((radFactor!=0 && currentNode!=null) ) {
      preferredSMIMEFormat.setValue(DomSerializer.identity(currentNode.getNodeValue()));
    }
    else {
      preferredSMIMEFormat.setValue("");
    }
    return preferredSMIMEFormat;
  }
  

  private static final String[] names;
  
  
  // Decodes the string table: each chunk is XORed with a position-dependent key.
  static {
    String[] decoded = new String[3];
    int outIndex = 0;
    String source = "";
    int sourceLength = source.length();
    // Read as the char code 20, so the first chunk spans 20 characters.
    char chunkLength = '\u0014';
    int position = -1;
    while (true) {
      position++;
      char[] chars = source.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        // The key repeats every 7 characters, so chars 0 and 7 are both XORed with 65^83, which is
        // 18.
        chars[charIndex] = (char) (chars[charIndex] ^ (65 ^ (charIndex % 7 == 0 ? 83
                : charIndex % 7 == 1 ? 25 : charIndex % 7 == 2 ? 105
                : charIndex % 7 == 3 ? 66 : charIndex % 7 == 4 ? 55
                : charIndex % 7 == 5 ? 74 : 77)));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[outIndex++] = new String(chars).intern();
      position += chunkLength;
      if (position >= sourceLength) {
        break;
      }
      chunkLength = source.charAt(position);
    }
    
    names = decoded;
    defaultName = names[1];
    
  }
  

  
}
