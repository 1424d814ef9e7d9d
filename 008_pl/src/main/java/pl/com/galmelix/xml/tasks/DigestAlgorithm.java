/*
 * Binds an XML element that carries one text value. decode checks the node's local name against a
 * string-table entry and takes the first child's text as the value. encodeXML hands serialization
 * to the base class. All names and messages come from the table that the static initializer fills
 * once.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class DigestAlgorithm extends XmlElementBase
{
  public final static String elementName;
  private final static String[] strings;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunkLength = ',';
    int pos = -1;
    for (;;)
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        // Each char is XORed with 3 combined with one of seven constants picked by index mod 7, so
        // the mask repeats every seven chars.
        chars[index] = ((char)(chars[index] ^ (3 ^ (index % 7 == 0 ? 95 : index % 7 == 1 ? 110 : index % 7 == 2 ? 124 : index % 7 == 3 ? 16 : index % 7 == 4 ? 35 : index % 7 == 5 ? 10 : 84))));
        index++;
      } while (index < chars.length);
      decoded[(count++)] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length) {
        break;
      }
      // The char after a chunk holds the next chunk's length, and the pre-increment at the loop
      // top skips over it.
      chunkLength = data.charAt(pos);
    }
    strings = decoded;
    elementName = strings[1];
  }
  
  public DigestAlgorithm()
  {
  }
  
  public DigestAlgorithm(String value)
  {
    this.value = value;
  }
  
  public byte[] encodeXML(String prefix, String namespace)
  {
    return buildSignedElement(strings[2], prefix, namespace);
  }
  
  public static DigestAlgorithm decode(Node node)
    throws XmlException
  {
    int flag = DataObject.getFlag();
    if (node.getLocalName().equals(strings[1]))
    {
      DigestAlgorithm algorithm = new DigestAlgorithm();
      algorithm.setNode(node);
      Node firstChild = node.getChildNodes().item(0);
      // With a zero flag, an element with a text child gets that text as its value, so <x>abc</x>
      // gives abc. An empty element falls through to the null value below.
      if ((flag != 0) || (firstChild != null))
      {
        String text = DomSerializer.identity(firstChild.getNodeValue());
        algorithm.setValue(text);
        if (flag == 0) {
          return algorithm;
        }
      }
      algorithm.setValue(null);
      return algorithm;
    }
    // Any other local name is rejected, with table entry 0 as the message.
    throw new XmlException(strings[0]);
  }
}
