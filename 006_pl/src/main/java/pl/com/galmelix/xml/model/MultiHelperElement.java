/*
 * Models an XML element that holds three helper references through plain getters and setters.
 * serialize reads none of these helpers; it writes only a prefixed start and a closing tag. Both
 * names come from a two-entry string table that the static initialiser builds once through
 * decodeChunks.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.tsl.SeptRecord;
import pl.com.galmelix.tsl.LargeRecord;
import pl.com.galmelix.tsl.Settings2;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MultiHelperElement
  extends XmlNodeBase
{
  /**
   * The three helpers are only stored and returned here; serialize does not read them.
   */
  private SeptRecord primaryHelper;
  private Settings2 secondaryHelper;
  private LargeRecord tertiaryHelper;
  public static final String KEY_NAME;
  private static final String[] keys;
  
  static
  {
    String[] decoded = new String[2];
    decodeChunks("", '\u0016', 79, decoded, 0);
    keys = decoded;
    // KEY_NAME is the same entry that serialize writes as the closing tag.
    KEY_NAME = keys[1];
  }
  
  public MultiHelperElement() {}
  
  // Decodes a table of chunks, each after the first preceded by its length character.
  private static int decodeChunks(String data, int firstLength, int key, String[] target, int count)
  {
    // Later chunk lengths are read from the data as the char value that comes just before each
    // chunk.
    int length = firstLength;
    int position = 0;
    while (true) {
      char[] chars = data.substring(position, position + length).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0: 
          mask = 12;
          break;
        case 1: 
          mask = 67;
          break;
        case 2: 
          mask = 22;
          break;
        case 3: 
          mask = 44;
          break;
        case 4: 
          mask = 6;
          break;
        case 5: 
          mask = 80;
          break;
        default: 
          mask = 116;
        }
        // For example, at index 3 the mask is 44, so with key 79 each such char is XORed with 79 ^
        // 44 = 99.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= data.length()) {
        return count;
      }
      // A chunk length of zero would make the do-while index past the empty array.
      length = data.charAt(position);
      position++;
    }
  }
  
  public SeptRecord getPrimaryHelper()
  {
    return primaryHelper;
  }
  

  public void setPrimaryHelper(SeptRecord primaryHelper)
  {
    this.primaryHelper = primaryHelper;
  }
  

  public Settings2 getSecondaryHelper()
  {
    return secondaryHelper;
  }
  

  public void setSecondaryHelper(Settings2 secondaryHelper)
  {
    this.secondaryHelper = secondaryHelper;
  }
  

  public LargeRecord getTertiaryHelper()
  {
    return tertiaryHelper;
  }
  

  public void setTertiaryHelper(LargeRecord tertiaryHelper)
  {
    this.tertiaryHelper = tertiaryHelper;
  }
  

  public byte[] serialize(String encoding, String digestMethod)
  {
    XmlWriter writer = new XmlWriter(encoding, digestMethod);
    String[] names = keys;
    // The valid flag is passed with the first name, and the helpers add no content between the two
    // writes.
    writer.writePrefixed(names[0], valid);
    writer.writeOpenTag(names[1]);
    return writer.getOutput();
  }
}
