/*
 * Wraps one XML element that holds a single text value: decode checks a DOM node's local name
 * against the static names table and copies the text of the node's first child, while encodeXML
 * hands another entry of that table to the inherited buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class PreferredPKCS7Format extends XmlElementBase {
  public static final String defaultName;
  
/**
 * Passes names[2], the same entry published as defaultName, together with the caller's namespace
 * and head element.
 */
public byte[] encodeXML(String namespace, String headElement) {
    return buildSignedElement(names[2],namespace,headElement);
  }
  
  public static PreferredPKCS7Format decode(Node node)
    throws XmlException {
    PreferredPKCS7Format preferredPKCS7Format = null;
    // When radFactor is zero, the value stays empty even if the node has text.
    int radFactor = DataObject.probeFlag();
    int childIndex = 0;
    Node currentNode = null;
    // The name check uses names[1], not the names[2] entry that encodeXML and defaultName use; a
    // mismatch throws with names[0] as its message before any object is built.
    if (!node.getLocalName().equals(names[1]) ) {
      throw new XmlException(names[0]);
    }
    preferredPKCS7Format = new PreferredPKCS7Format();
    preferredPKCS7Format.setNode(node);
    // Only item(0) is read, and a node with no children leaves currentNode null, so the else
    // branch stores the empty string.
    currentNode = node.getChildNodes().item(childIndex);
    if ((radFactor!=0 && currentNode!=null) ) {
      preferredPKCS7Format.setValue(DomSerializer.identity(currentNode.getNodeValue()));
    }
    else {
      preferredPKCS7Format.setValue("");
    }
    return preferredPKCS7Format;
  }
  

  private static final String[] names;
  
  
  // Decodes the string table: each chunk is XORed with a position-dependent key.
  static {
    String[] decoded = new String[3];
    int outIndex = 0;
    String source = "";
    int sourceLength = source.length();
    // Holds a char code; after the first chunk, each length is the char just past that chunk,
    // which the next position++ skips.
    char chunkLength = '1';
    int position = -1;
    while (true) {
      position++;
      char[] chars = source.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        chars[charIndex] = (char) (chars[charIndex] ^ (14 ^ (charIndex % 7 == 0 ? 53
                : charIndex % 7 == 1 ? 50 : charIndex % 7 == 2 ? 36
                : charIndex % 7 == 3 ? 38 : charIndex % 7 == 4 ? 81
                : charIndex % 7 == 5 ? 103 : 116)));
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
    defaultName = names[2];
    
  }
  

  
}
