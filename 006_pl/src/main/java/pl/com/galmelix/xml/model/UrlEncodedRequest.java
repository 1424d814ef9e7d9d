/*
 * Models a request envelope whose signer header is URL-encoded and then stripped of several
 * patterns before it is stored. Its twelve-entry string table is unpacked at class load like the
 * other requests. parseNode takes the first child whose local name matches the signer or encrypter
 * entry. A signer child's FileLocation header is rewritten in place, and an encrypter child
 * becomes BinaryData.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class UrlEncodedRequest extends AbstractEnvelope
{
  /**
   * Entries supply the child names (2, 7), the URLEncoder charset (8), six removal patterns, the
   * childless-node error (0), the build value (1) and the label (10).
   */
  private static final String[] strings;
  public static final String label;

  // decodes the string table, stored in two parts with different keys
  static
  {
    String[] values = new String[12];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    int segmentLength = 49;
    int pos = -1;
    int key = 33;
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
          mask = 44;
          break;
        case 1:
          mask = 47;
          break;
        case 2:
          mask = 75;
          break;
        case 3:
          mask = 83;
          break;
        case 4:
          mask = 98;
          break;
        case 5:
          mask = 18;
          break;
        default:
          mask = 32;
          break;
        }
        // Uses key 33 for the first part and 5 for the second, with this class's own masks.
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
      segmentLength = 20;
      pos = -1;
      key = 5;
      secondPart = true;
    }
    strings = values;
    label = strings[10];
  }

  public byte[] send(String first, String second)
  {
    return build(strings[1], first, second);
  }

  public static UrlEncodedRequest parseNode(Node node)
    throws XmlException
  {
    UrlEncodedRequest request = new UrlEncodedRequest();
    String[] decodedStrings = AbstractSerializer.getStrings();
    request.setNode(node);

    NodeList childNodes = node.getChildNodes();

    int i = 0;
    // stops at the first recognised child
    while (i < childNodes.getLength() && decodedStrings != null) {
      String localName = childNodes.item(i).getLocalName();
      if (localName != null) {
        try
        {
          if (localName.equals(strings[2]))
          {
            FileLocation location = FileLocation.fromNode(childNodes.item(i));
            // The table entry is the charset name; URLEncoder turns spaces into plus signs and
            // percent-escapes other unsafe characters before the removals run.
            String value = URLEncoder.encode(location.getHeader(), strings[8]);
            // Each replaceAll treats its entry as a regular expression and deletes every match.
            // The calls run in sequence on the previous result, so reordering them can change the
            // header.
            value = value.replaceAll(
              strings[9], 
              "");
            value = value.replaceAll(
              strings[3], 
              "");
            value = value.replaceAll(
              strings[6], 
              "");
            value = value.replaceAll(
              strings[4], 
              "");
            value = value.replaceAll(
              strings[11], 
              "");
            value = value.replaceAll(
              strings[5], 
              "");

            // The cleaned value replaces the original header on the same FileLocation before it
            // becomes the signer.
            location.setHeader(value);
            request.setSigner(location);
            break;
          }
        }
        catch (Exception e)
        {
          // A failure in this branch, such as an unsupported charset name or a bad pattern, is
          // rethrown as XmlException keeping the message and cause; the encrypter branch below is
          // outside the try.
          throw new XmlException(e.getMessage(), e);
        }
        if (localName.equals(strings[7]))
        {
          BinaryData data = BinaryData.fromNode(childNodes.item(i));
          request.setEncrypter(data);
          break;
        }
      }
      i++;
    }
    if (childNodes.getLength() == 0)
    {
      throw new XmlException(strings[0]);
    }
    return request;
  }
}
