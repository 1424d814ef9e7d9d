/*
 * Wraps BaseCipher around a string table that is unpacked once, when the class loads. Entry 0
 * becomes the public typeName, and encode passes entry 1 to the inherited encodeWith together with
 * the caller's text and encoding name. The constructor only hands its header to setHeader.
 */
package pl.com.galmelix.xml.crypto2;

import pl.com.galmelix.xml.elements3.BaseCipher;

public class DownloadCodec extends BaseCipher {
  public DownloadCodec(final String header) {
    setHeader(header);
  }

  public static final String typeName;

  private static final String[] table;

  static {
    table = decodeTable("", 12);
    typeName = table[0];
  }

  // Splits the packed text into length-prefixed segments and unmasks each of them.
  private static String[] decodeTable(final String packed, final int firstLength) {
    // Holds exactly two segments, which matches the reads of table[0] and table[1].
    final String[] result = new String[2];
    int count = 0;
    final int size = packed.length();
    int segmentLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        // Each char is XORed with 94 and with a key that repeats every seven chars. Index 8 takes
        // case 1 (8 % 7), so it uses 94 ^ 39.
        chars[index] ^= (char) (94 ^ mask(index));
        index++;
      } while (index < chars.length);
      result[count++] = new String(chars).intern();
      position += segmentLength;
      if (position >= size) {
        return result;
      }
      // Every segment after the first takes its length from the char just before it, and the
      // increment at the top of the loop steps past that char.
      segmentLength = packed.charAt(position);
    }
  }

  private static int mask(final int index) {
    switch (index % 7) {
      case 0:
        return 76;
      case 1:
        return 39;
      case 2:
        return 42;
      case 3:
        return 103;
      case 4:
        return 42;
      case 5:
        return 101;
      default:
        return 118;
    }
  }

  public byte[] encode(final String encodeString, final String encodingName) {
    return encodeWith(table[1], encodeString, encodingName);
  }
}
