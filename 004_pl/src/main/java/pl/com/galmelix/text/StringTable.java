/*
 * Builds nine interned constant strings once, when the class loads, by XOR-decoding
 * length-prefixed chunks taken from two sources in turn. The decoded array slots are then assigned
 * to the public fields in a fixed order that is not sequential.
 */
package pl.com.galmelix.text;

public class StringTable {

  public static final String FIRST;
  public static final String SECOND;
  public static final String THIRD;
  public static final String FOURTH;
  public static final String FIFTH;
  public static final String SIXTH;
  public static final String SEVENTH;
  public static final String EIGHTH;
  public static final String NINTH;

  static {
    final String[] texts = new String[9];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    int key = 31;
    boolean lastSource = false;

    // each chunk is prefixed by its length and decoded with the key and a rotating mask
    while (true) {
      // Position starts one before each chunk, so this step skips the length char. The first chunk
      // of each source takes its length from the preset chunkLength instead.
      position++;
      final char[] chars = source.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        final int mask;
        switch (index % 7) {
          case 0:
            mask = 20;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 23;
            break;
          case 3:
            mask = 83;
            break;
          case 4:
            mask = 3;
            break;
          case 5:
            mask = 87;
            break;
          default:
            mask = 59;
            break;
        }
        // Each char is XORed with key ^ mask, and the mask repeats every 7 chars.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      texts[count++] = new String(chars).intern();

      // The char right after a chunk gives the next chunk's length. Once a source is used up, the
      // second source starts, and after that one the loop ends.
      if ((position += chunkLength) < sourceLength) {
        chunkLength = source.charAt(position);
      } else if (lastSource) {
        break;
      } else {
        // the second source uses another key
        source = "";
        sourceLength = "".length();
        chunkLength = '\b';
        position = -1;
        key = 75;
        lastSource = true;
      }
    }

    // Slots are not taken in order: for example, FIRST gets the second decoded chunk and SIXTH the
    // first.
    FIRST = texts[1];
    SECOND = texts[3];
    FIFTH = texts[2];

    THIRD = texts[4];
    FOURTH = texts[6];
    EIGHTH = texts[8];
    SIXTH = texts[0];

    NINTH = texts[5];
    SEVENTH = texts[7];
  }
}
