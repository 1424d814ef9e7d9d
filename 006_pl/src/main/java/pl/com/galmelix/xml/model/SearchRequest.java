/*
 * Models a search request envelope that uses the same load-time string table scheme, here with
 * five entries. send passes one entry and its two arguments to build. parseNode attaches the node
 * to a new request and sets either a FileLocation signer or a BinaryData encrypter, whichever the
 * first matching child calls for, so at most one of them is set.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SearchRequest extends AbstractEnvelope
{
  /**
   * Indexes 1 and 0 are the signer and encrypter child names, 2 is the childless-node error, 3 is
   * the published label and 4 is the value given to build.
   */
  private static final String[] strings;
  public static final String label;

  // decodes the string table, stored in two parts with different keys
  static
  {
    String[] values = new String[5];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    int segmentLength = 12;
    int pos = -1;
    int key = 18;
    boolean secondPart = false;
    while (true)
    {
      pos++;
      String segment = encoded.substring(pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 67;
          break;
        case 1:
          mask = 80;
          break;
        case 2:
          mask = 44;
          break;
        case 3:
          mask = 49;
          break;
        case 4:
          mask = 56;
          break;
        case 5:
          mask = 39;
          break;
        default:
          mask = 87;
          break;
        }
        // Same scheme as the other requests, with key 18 for the first part, 106 for the second
        // and this class's own seven masks.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      values[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < length)
      {
        segmentLength = encoded.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      encoded = "";
      length = encoded.length();
      segmentLength = 13;
      pos = -1;
      key = 106;
      secondPart = true;
    }
    strings = values;
    label = strings[3];
  }

  public byte[] send(String first, String second)
  {
    return build(strings[4], first, second);
  }

  public static SearchRequest parseNode(Node node)
    throws XmlException
  {
    SearchRequest request = new SearchRequest();
    String[] decodedStrings = AbstractSerializer.getStrings();
    request.setNode(node);

    NodeList childNodes = node.getChildNodes();

    int i = 0;
    // stops at the first recognised child
    while (i < childNodes.getLength() && decodedStrings != null) {
      String localName = childNodes.item(i).getLocalName();
      // Text, comment and other non-element children, and elements created through DOM Level 1
      // methods, report a null local name and are skipped.
      if (localName != null)
      {
        // The signer name is tested first, so a name equal to both entries sets the signer; either
        // match ends the scan.
        if (localName.equals(strings[1]))
        {
          FileLocation location = FileLocation.fromNode(childNodes.item(i));
          request.setSigner(location);
          break;
        }
        if (localName.equals(strings[0]))
        {
          BinaryData data = BinaryData.fromNode(childNodes.item(i));
          request.setEncrypter(data);
          break;
        }
      }
      i++;
    }
    // As in the other requests, only an empty child list raises the error.
    if (childNodes.getLength() == 0)
    {
      throw new XmlException(strings[2]);
    }
    return request;
  }
}
