/*
 * Mirrors CodedElement with its own string table. fromNode checks the node's local name against
 * entry 0 and copies the first child's value through DomSerializer.identity, while writeTo passes
 * entry 1 to the inherited build method.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TextElement
  extends TransformBase
{
  public static final String ELEMENT_NAME;
  private static final String[] strings;
  
  public TextElement() {}
  
  public TextElement(String content)
  {
    this.value = content;
  }
  
  public byte[] writeTo(String prefix, String encoding)
  {
    return build(strings[1], prefix, encoding);
  }
  
  /**
   * Without a child, or when StringTable.getTable() returns null, the element gets an empty value;
   * a different local name throws XmlException with entry 2.
   */
  public static TextElement fromNode(Node node)
    throws XmlException
  {
    String[] table = StringTable.getTable();
    if (node.getLocalName().equals(strings[0]))
    {
      TextElement element = new TextElement();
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
    throw new XmlException(strings[2]);
  }
  
  static
  {
    // Decodes the string table from its packed form.
    String[] table = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 15;
    int key = 22;
    int pos = -1;
    while (true)
    {
      pos++;
      // With pos starting at -1 and an initial length of 15, the first chunk covers chars 0 to 14;
      // the char at 15 gives the next length and is skipped, so the next chunk starts at 16.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 79;
          break;
        case 1: 
          mask = 96;
          break;
        case 2: 
          mask = 30;
          break;
        case 3: 
          mask = 5;
          break;
        case 4: 
          mask = 104;
          break;
        case 5: 
          mask = 56;
          break;
        default: 
          mask = 82;
        }
        // The XOR key is key ^ mask, with the mask repeating every seven chars.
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
    // ELEMENT_NAME reads from the finished table, so it must be assigned after strings in this
    // initializer.
    ELEMENT_NAME = strings[0];
  }
}
