/*
 * Reads a file, turns its bytes into text and asks a SignatureLibrary built on that text to sign
 * data with the first certificate it lists. When TaskProcessor.getMarker() returns null, each
 * certificate name is printed after a fixed prefix, and the Base64 form of the text's bytes is
 * passed as the data. Otherwise the first name itself is passed as the data. The file path, the
 * prefix and the charset name all come from the array the static initializer fills.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;

/**
 * Klasa konsolowa: wczytuje plik, wypisuje nazwy dostępnych certyfikatów
 * i przekazuje zawartość pliku zakodowaną w Base64 do podpisu pierwszym z nich.
 */
public class CertFileEncoder {
  /**
   * Filled once by the static block; main uses entry 0 as the file path, 1 as the print prefix and
   * 2 as the charset name.
   */
  private static final String[] decodedStrings;

  // Odszyfrowanie stałych tekstowych.
  static {
    String[] strings = new String[3];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    // The first chunk's length is this char's code, 39 for '\''.
    char chunkLength = '\'';
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 98;
            break;
          case 1:
            key = 54;
            break;
          case 2:
            key = 84;
            break;
          case 3:
            key = 93;
            break;
          case 4:
            key = 124;
            break;
          case 5:
            key = 98;
            break;
          default:
            key = 19;
            break;
        }
        // Each char is XORed with 5 ^ key, where key cycles every seven positions; for example,
        // position 0 uses 5 ^ 98 = 103.
        chars[index] = (char) (chars[index] ^ (5 ^ key));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      // The char right after a chunk holds the next chunk's length, and the pos++ at the loop top
      // steps past it.
      if ((pos += chunkLength) < length) {
        chunkLength = encoded.charAt(pos);
      } else {
        break;
      }
    }
    decodedStrings = strings;
  }

  public static void main(final String[] args) throws Exception {
    final String[] idCodes = TaskProcessor.getMarker();
    final byte[] data = DataReader.readFromFile(decodedStrings[0]);
    final String dataToSign = new String(data, decodedStrings[2]);
    final SignatureLibrary lib = new SignatureLibrary(dataToSign);
    final String[] names = lib.listCertificates();
    String encodedData;
    final PublicProvider encoder = new PublicProvider();
    int index = 0;
    // With a marker, this stops at the first name; without one, it prints every name and then
    // Base64-encodes the text.
    while (true) {
      if (index < names.length) {
        if (idCodes != null) {
          encodedData = names[index];
          break;
        }
        System.out.println(decodedStrings[1] + names[index]);
        index++;
        continue;
      }
      // getBytes() here uses the platform default charset, not the charset used to read the file.
      encodedData = encoder.binToB64(dataToSign.getBytes());
      break;
    }
    lib.signFile(encodedData, names[0]);
  }
}
