/*
 * Wraps one XML element as a TransformBase whose value is the element's text. fromNode accepts a
 * DOM node only when its local name matches entry 0 of a string table built once by the static
 * initializer. It then copies the first child's value through DomSerializer.identity. writeTo
 * passes entry 2 of that table to the inherited build method, and ELEMENT_NAME exposes entry 0.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class CodedElement
  extends TransformBase
{
  public static final String ELEMENT_NAME;
  private static final String[] strings;
  
  public CodedElement() {}
  
  public CodedElement(String content)
  {
    this.value = content;
  }
  
  public byte[] writeTo(String prefix, String encoding)
  {
    return build(strings[2], prefix, encoding);
  }
  
  /**
   * When the node has no child or StringTable.getTable() returns null, the result carries an empty
   * value, not null; a different local name throws XmlException with entry 1.
   */
  public static CodedElement fromNode(Node node)
    throws XmlException
  {
    String[] table = StringTable.getTable();
    if (node.getLocalName().equals(strings[0]))
    {
      CodedElement element = new CodedElement();
      element.setNode(node);
      Node child = node.getChildNodes().item(0);
      if ((table != null) && (child != null))
      {
        element.setValue(DomSerializer.identity(child.getNodeValue()));
        return element;
      }
      element.setValue("");
      return element;
    }
    throw new XmlException(strings[1]);
  }
  
  static
  {
    // Decodes the string table from its packed form.
    String[] table = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 13;
    int key = 58;
    int pos = -1;
    while (true)
    {
      pos++;
      // With pos starting at -1 and an initial length of 13, the first chunk covers chars 0 to 12;
      // the char at 13 gives the next chunk's length, and the increment above skips it, so that
      // chunk starts at 14.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 70;
          break;
        case 1: 
          mask = 96;
          break;
        case 2: 
          mask = 15;
          break;
        case 3: 
          mask = 105;
          break;
        case 4: 
          mask = 24;
          break;
        case 5: 
          mask = 110;
          break;
        default: 
          mask = 54;
        }
        // Each char is XORed with key ^ mask, the mask cycling through seven fixed values by index
        // mod 7, so index 7 reuses the mask of index 0.
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
      } while (index < chars.length);
      table[(count++)] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
      }
      else
      {
        break;
      }
    }
    strings = table;
    ELEMENT_NAME = strings[0];
  }
}
