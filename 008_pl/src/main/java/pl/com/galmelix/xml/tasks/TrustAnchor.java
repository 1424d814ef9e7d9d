package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.trustedlist.TrustedList;

public class TrustAnchor extends XmlBase {

  private TrustedList trustedList;

  public static final String tag;

  private static final String[] keys;

  static {
    String[] strings = new String[2];
    unpackStrings("", 11, 36, new int[] {101, 62, 92, 1, 67, 99, 26}, strings, 0);
    keys = strings;
    tag = keys[1];
  }

  // Decodes the length-prefixed chunks of a packed string into target, returning the next free slot.
  private static int unpackStrings(String packed, int chunkLength, int key, int[] mask, String[] target, int count) {
    int length = packed.length();
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = packed.charAt(position);
    }
  }

  public TrustedList getTrustedList() {
    return trustedList;
  }

  public void setTrustedList(TrustedList trustedList) {
    this.trustedList = trustedList;
  }

  @Override
  public byte[] encodeXML(String prefix, String suffix) {
    XmlWriter xmlWriter = new XmlWriter(prefix, suffix);
    xmlWriter.writeValue((keys[0]), dirty);
    if (this.trustedList != null) {
      xmlWriter.writeRawBytes(this.trustedList.encodeXML(prefix + "", suffix));
    }
    xmlWriter.writeElement(keys[1]);
    return xmlWriter.toByteArray();
  }

}
