/*
 * Writes a container element: an opening marker, an optional attribute header, an optional comment
 * footer and a closing marker. Both markers come from a string table filled once when the class
 * loads, and the header is written only when Flags reports enabled.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class XmlContainer
  extends XmlBase
{
  public static final String nodeName;
  protected AttributeElement header = null;
  protected XmlComment footer = null;
  private static final String[] strings;

  // decodes the string table
  static
  {
    // Same chunk-and-XOR decoding as the other tables, starting with a chunk length of 12 and key
    // 126.
    String[] arrayOfString = new String[2];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\f';
    int pos = -1;
    while (true)
    {
      pos++;
      char[] arrayOfChar = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 54;
          break;
        case 2:
          mask = 93;
          break;
        case 3:
          mask = 57;
          break;
        case 4:
          mask = 46;
          break;
        case 5:
          mask = 56;
          break;
        default:
          mask = 115;
          break;
        }
        arrayOfChar[index] = ((char)(arrayOfChar[index] ^ (126 ^ mask)));
        index++;
      } while (index < arrayOfChar.length);
      arrayOfString[count++] = new String(arrayOfChar).intern();
      if ((pos += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      break;
    }
    strings = arrayOfString;
    // Published as the node name; serialize also writes this entry as the closing marker.
    nodeName = strings[0];
  }
  
  /**
   * The first argument prefixes both markers, the second is the writer's indent and the third its
   * encoding; header and footer get the same three values.
   */
  public byte[] serialize(String paramString1, String paramString2, String paramString3)
  {
    XmlWriter localXmlWriter = new XmlWriter(paramString2, paramString3);
    // The flag is read once, so the header decision holds for the whole call.
    boolean bool = Flags.isEnabled();
    localXmlWriter.writeIndented(paramString1 + strings[1]);
    if (bool) {
      if (header != null) {
        localXmlWriter.writeRawBytes(header.serialize(paramString1, paramString2 + "", paramString3));
      }
    }
    if (footer != null) {
      localXmlWriter.writeRawBytes(footer.serialize(paramString1, paramString2 + "", paramString3));
    }
    localXmlWriter.writeOpenTag(paramString1 + strings[0]);
    return localXmlWriter.getOutput();
  }
}
