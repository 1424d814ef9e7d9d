/*
 * Reads and writes one XML element that carries an encryptor or a signer child. parse scans the
 * children in order and stops at the first whose local name is strings[0], which goes through
 * ResourceElement.parseResource into setEncryptor, or strings[1], which goes through
 * BinaryResource.fromNode into setSigner. It fails only when the node has no children at all.
 * encode passes key and the namespace arguments to buildMessage from SignerBase.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class SignedRequest extends SignerBase
{
  public static final String key;
  private static final String[] strings;

  public byte[] encode(String prefix, String namespaceUri)
  {
    return buildMessage(key, prefix, namespaceUri);
  }

  public static SignedRequest parse(Node node)
    throws XmlException
  {
    // When a session key is already set, no child is read and the request keeps only its node.
    boolean skip = getSessionKey() != null;
    SignedRequest request = new SignedRequest();
    request.setNode(node);
    NodeList children = node.getChildNodes();
    for (int i = 0; ; i++)
    {
      if (i >= children.getLength())
        break;
      if (skip)
        break;
      String localName = children.item(i).getLocalName();
      // Children with a null local name, such as text nodes, are passed over.
      if (localName == null)
        continue;
      // Only the first recognised child element is read
      if (localName.equals(strings[0]))
      {
        request.setEncryptor(ResourceElement.parseResource(children.item(i)));
        break;
      }
      if (localName.equals(strings[1]))
      {
        request.setSigner(BinaryResource.fromNode(children.item(i)));
        break;
      }
    }
    // This check runs after the loop, so a node with only unrecognised children still returns a
    // request with neither encryptor nor signer set.
    if (children.getLength() == 0)
      throw new XmlException(strings[2]);
    return request;
  }

  // Reverses the XOR masking of the class's string constants
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int i = 0;
    do
    {
      int mask;
      switch (i % 5)
      {
      case 0:
        mask = 75;
        break;
      case 1:
        mask = 51;
        break;
      case 2:
        mask = 50;
        break;
      case 3:
        mask = 18;
        break;
      default:
        mask = 107;
      }
      chars[i] = (char)(chars[i] ^ mask);
      i++;
    }
    while (i < chars.length);
    return new String(chars).intern();
  }

  static
  {
    key = decode("");
    String[] decoded = new String[3];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    strings = decoded;
  }

}
