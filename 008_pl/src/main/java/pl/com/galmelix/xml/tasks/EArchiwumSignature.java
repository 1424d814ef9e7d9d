/*
 * Reads a signature element that wraps a URI reference. decode scans the child nodes for the first
 * one whose local name matches table entry 0 and stores its decoded URI. encodeXML delegates to
 * the inherited encoder with entry 1. The four table entries come from two parts decoded in the
 * static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumSignature extends DataObject
{
  public final static String constantName;
  private final static String[] strings;
  
  // Decodes the string table of this class; it is stored in two parts with different keys.
  static
  {
    String[] decoded = new String[4];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunkLength = '\003';
    int pos = -1;
    int key = 35;
    boolean lastPart = false;
    for (;;)
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        // The mask combines the current part's key with a constant chosen by index mod 7, and the
        // key changes between the two parts.
        chars[index] = ((char)(chars[index] ^ (key ^ (index % 7 == 0 ? 41 : index % 7 == 1 ? 7 : index % 7 == 2 ? 122 : index % 7 == 3 ? 98 : index % 7 == 4 ? 106 : index % 7 == 5 ? 44 : 113))));
        index++;
      } while (index < chars.length);
      decoded[(count++)] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = "".length();
      chunkLength = '\t';
      pos = -1;
      key = 106;
      lastPart = true;
    }
    strings = decoded;
    constantName = strings[2];
  }
  
  public byte[] encodeXML(String prefix, String namespace)
  {
    return encodeXML(strings[1], prefix, namespace);
  }
  
  public static EArchiwumSignature decode(Node node)
    throws XmlException
  {
    EArchiwumSignature signature = new EArchiwumSignature();
    signature.setNode(node);
    int flag = DataObject.getFlag();
    NodeList children = node.getChildNodes();
    int index = 0;
    while (index < children.getLength())
    {
      // The scan runs only when DataObject.getFlag returns zero; otherwise no URI is set.
      if (flag != 0) {
        break;
      }
      String name = children.item(index).getLocalName();
      if ((name != null) && (name.equals(strings[0])))
      {
        signature.setURI(URI.decode(children.item(index)));
        // only the first matching child is read
        break;
      }
      index++;
    }
    // The check counts all child nodes, so an element holding only whitespace passes without a
    // URI. A fully empty element throws, with entry 3 as the message.
    if (children.getLength() == 0) {
      throw new XmlException(strings[3]);
    }
    return signature;
  }
}
