/*
 * Decodes four strings when the class loads, then uses them to rewrite text files.
 * replaceInDirectory reads each matching file, applies a regular-expression replacement and writes
 * the result back in place. A mode read from EngineException decides whether subdirectories are
 * walked. When that mode is zero, processing returns after the first listed entry. main prints the
 * first decoded string after normalizing it.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@SuppressWarnings("nls")
public class TextFileReplacer {

  /**
   * Index 0 is printed by main, 1 is the replacement text, 2 is the pattern and 3 is the file name
   * to match.
   */
  private static final String[] strings;

  static {
    // strings are stored XOR-encoded in two sources; each chunk is followed
    // by a character giving the length of the next chunk
    final String[] decoded = new String[4];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    int chunkSize = 12;
    // Starts at -1 because each pass increments first, so the first chunk begins at 0.
    int position = -1;
    int key = 101;
    boolean lastSource = false;
    while (true) {
      position++;
      final char[] chunkChars = source.substring(position, position + chunkSize).toCharArray();
      int n = 0;
      do {
        final int mask;
        switch (n % 7) {
          case 0:
            mask = 41;
            break;
          case 1:
            mask = 89;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 118;
            break;
          case 4:
            mask = 18;
            break;
          case 5:
            mask = 28;
            break;
          default:
            mask = 55;
            break;
        }
        // For n = 9 with key 101, 9 % 7 = 2 selects mask 93, and the XOR operand is 101 ^ 93 = 56.
        chunkChars[n] = (char) (chunkChars[n] ^ (key ^ mask));
        n++;
      } while (n < chunkChars.length);
      decoded[count++] = new String(chunkChars).intern();
      // position now lands on the length character that follows the chunk, and the next pass steps
      // over it.
      position += chunkSize;
      if (position < sourceLength) {
        chunkSize = source.charAt(position);
      } else if (!lastSource) {
        source = "";
        sourceLength = source.length();
        chunkSize = 10;
        position = -1;
        key = 16;
        lastSource = true;
      } else {
        break;
      }
    }
    strings = decoded;
  }

  public static void replaceInDirectory(final String dirPath)
      throws Exception {
    final File[] files = new File(dirPath).listFiles();
    final int z = EngineException.getMode();
    for (int i = 0; i < files.length; i++) {
      boolean matches = files[i].isDirectory();
      if (z != 0) {
        if (matches) {
          replaceInDirectory(files[i].getAbsolutePath());
          continue;
        }
        matches = files[i].getName().equals(strings[3]);
      }
      if (matches) {
        final byte[] buffer;
        try (FileInputStream fis = new FileInputStream(files[i]
            .getAbsolutePath())) {
          // The buffer is sized from available() and filled with a single read.
          buffer = new byte[(fis.available())];
          fis.read(buffer);
        }
        final String old = new String(buffer);
        // The pattern is treated as a regular expression, and $ or \ in the replacement have
        // special meaning.
        final String newContent = old.replaceAll(strings[2], strings[1]);
        try (FileOutputStream fos = new FileOutputStream(files[i]
            .getAbsolutePath())) {
          // Both decoding and encoding use the platform default charset.
          fos.write(newContent.getBytes());
        }
      }
      if (z == 0) {
        return;
      }
    }
  }

  public static void main(final String[] strings) throws Exception {
    System.out.println(ByteUtils.normalize(TextFileReplacer.strings[0]));
  }
}
