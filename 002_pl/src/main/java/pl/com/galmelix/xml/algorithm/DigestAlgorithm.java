/*
 * Writes the algorithm as an XML element through XmlWriter and returns the bytes. One overload
 * starts with the Defaults prefix plus a fixed name. The other starts with a caller-given element
 * name and writes an indented line. In both, a nonzero phase produces only the opening output,
 * without the key attribute or anything that follows.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.XmlWriter;

public class DigestAlgorithm extends Algorithm {
  private static final String[] strings4;

  public DigestAlgorithm() {
  }

  @Override
  public byte[] transform(String namespace, String name) {
    int phase = AbstractSignatureElement.getPhase();
    XmlWriter writer
        = new XmlWriter(namespace, name);
    writer.writePrefixed
        (new StringBuilder().append(Defaults.getPrefix()).append(strings4[3])
        .toString());
    if (phase == 0) {
      // The key attribute is left out when no key has been set.
      if (key != null)
        writer.writeAttribute(strings4[0],key);
      // Raw content goes between the attribute and the trailing tag.
      writer.writeRawBytes(content);
      writer.writeOpenTag(Defaults.getPrefix() + strings4[2]);
    }
    return writer.getOutput();
  }

  @Override
  public byte[] transform(String elementName, String namespace, String name) {
    int phase = AbstractSignatureElement.getPhase();
    XmlWriter writer
        = new XmlWriter(namespace, name);
    writer.writeIndented
        (new StringBuilder().append(elementName).append(strings4[2])
        .toString());
    if (phase == 0) {
      // Same key attribute rule as above, but with name entry 1 instead of entry 0.
      if (key != null)
        writer.writeAttribute(strings4[1],key);
      writer.writeCloseLine();
    }
    return writer.getOutput();
  }
  static {
    // Uses the same chunked XOR scheme as Algorithm, with its own masks, first length 9 and salts
    // 32 then 54.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = '\t';
    int position = -1;
    int salt = 32;
    while (true) {
      position++;
      char[] cs = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 107;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 104;
            break;
          case 3:
            mask = 21;
            break;
          case 4:
            mask = 68;
            break;
          case 5:
            mask = 47;
            break;
          default:
            mask = 10;
            break;
        }
        cs[index] = (char) (cs[index] ^ (salt ^ mask));
        index++;
      } while (index < cs.length);
      decoded[count++] = new String(cs).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
      } else if (salt == 32) {
        // the second packed block uses another salt
        packed = "";
        packedLength = packed.length();
        chunkLength = '\t';
        position = -1;
        salt = 54;
      } else {
        break;
      }
    }
    strings4 = decoded;
  }
}
