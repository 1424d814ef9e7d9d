/*
 * Wraps one XML element whose text is a URI. parse checks the node's local name against tagName,
 * stores the node, and stores its first child's text, run through XmlUtil.passThrough, as the
 * value; encode writes that value back under the same tag through serialize. getUri turns the
 * stored value into a java.net.URI, and getUrl builds a string from its scheme, authority and
 * path. A non-null SignerBase.getSessionKey() changes what both getUrl and parse produce.
 */
package pl.com.galmelix.xml.parse;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;
import pl.com.galmelix.xml.element2.SignerBase;

public class EndpointUri extends AbstractValue
{
  /**
   * Local name that parse requires and encode writes; set once in the static block.
   */
  public static final String tagName;
  /**
   * Index 0 is the parse error message, 1 and 2 are the schemes getUrl keeps the authority for,
   * and 3 is placed between scheme and authority.
   */
  private static final String[] strings;

  public byte[] encode(String prefix, String namespaceUri)
  {
    return serialize(tagName, prefix, namespaceUri);
  }

  public URI getUri()
    throws URISyntaxException
  {
    return new URI(getValue());
  }

  public String getUrl()
    throws URISyntaxException
  {
    // When a session key is set, getUrl returns only the parsed URI's scheme and skips the rest.
    boolean skip = SignerBase.getSessionKey() != null;
    String url = "";
    URI uri = getUri();
    if (skip)
      return uri.getScheme();
    // Scheme and authority are only kept for the two recognised schemes
    if (uri.getScheme() != null)
    {
      if (uri.getScheme().equalsIgnoreCase(strings[2]) || uri.getScheme().equalsIgnoreCase(strings[1]))
        url = uri.getScheme() + strings[3] + uri.getAuthority();
    }

    // The path is always appended, so a missing or unrecognised scheme leaves only the path in the
    // result.
    url = url + getUri().getPath();

    if (url.startsWith(""))
      url = url.substring(1, url.length());
    return url;
  }

  public static EndpointUri parse(Node node)
    throws XmlException
  {
    boolean skip = SignerBase.getSessionKey() != null;
    // Any other local name ends in an XmlException carrying strings[0].
    if (node.getLocalName().equals(tagName))
    {
      EndpointUri endpointUri = new EndpointUri();
      endpointUri.setNode(node);
      Node firstChild = node.getChildNodes().item(0);
      // An element with no child gets an empty value instead of a text lookup.
      if (!skip && firstChild == null)
      {
        endpointUri.setValue("");
        return endpointUri;
      }
      endpointUri.setValue(XmlUtil.passThrough(firstChild.getNodeValue()));
      // With a session key set, the value read from the child is replaced by an empty string.
      if (skip)
        endpointUri.setValue("");
      return endpointUri;
    }
    throw new XmlException(strings[0]);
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
        mask = 68;
        break;
      case 1:
        mask = 88;
        break;
      case 2:
        mask = 59;
        break;
      case 3:
        mask = 12;
        break;
      default:
        mask = 16;
      }
      chars[i] = (char)(chars[i] ^ mask);
      i++;
    }
    while (i < chars.length);
    return new String(chars).intern();
  }

  static
  {
    tagName = decode("");
    String[] decoded = new String[4];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    strings = decoded;
  }
}
