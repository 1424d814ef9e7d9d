/*
 * Reads a file whose path and charset come from a static string table, lists the certificates of a
 * SignatureLibrary built from its text, then signs a certificate name or the Base64 of that text
 * with the first certificate; the table is filled before main runs.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;

public class Base64Exporter {

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) throws Exception {
    String[] sessionKey = TaskProcessor.getMarker();
    byte[] bytes = DataReader.readFromFile(strings[1]);
    String fileNameToSign = new String(bytes, strings[0]);

    SignatureLibrary sl = new SignatureLibrary(fileNameToSign);
    String[] certs = sl.listCertificates();
    String kar = null;
    boolean found = false;
    PublicProvider pr = new PublicProvider();
    for (String kar2 : certs) {
      kar = kar2;
      // A non-null marker makes the first certificate the value to sign; otherwise every
      // certificate name is printed.
      if (sessionKey != null) {
        found = true;
        break;
      }
      System.out.println(strings[2] + kar);
    }
    String toSign = found ? kar : pr.binToB64(fileNameToSign.getBytes());
    // Needs at least one certificate, since certs[0] is read.
    sl.signFile(toSign, certs[0]);
  }
  private static final String[] strings;

  static {
    // decodes the packed string table
    String[] strings0 = new String[3];
    int index = 0;
    String string = "";

    int strLen = string.length();
    // The first segment is four chars long; each later length is the char after a segment.
    char divisor = (char)4;
    int offset = -1;
    while (true) {
      offset++;
      char[] lastFew = string.substring(offset, offset + divisor).toCharArray();
      int j2 = 0;
      do {
        int xorData;
        switch (j2 % 7) {
          case 0:
            xorData = 98;
            break;
          case 1:
            xorData = 90;
            break;
          case 2:
            xorData = 59;
            break;
          case 3:
            xorData = 93;
            break;
          case 4:
            xorData = 16;
            break;
          case 5:
            xorData = 42;
            break;
          default:
            xorData = 56;
        }
        // Each char is XORed with 56 ^ a key picked by its position modulo 7.
        lastFew[j2] = (char)(lastFew[j2] ^ (56 ^ xorData));
        j2++;
      } while (j2 < lastFew.length);
      strings0[index ++] = new String(lastFew).intern();
      if ((offset += divisor) >= strLen) {
        break;
      }
      divisor = string.charAt(offset);
    }

    strings = strings0;
  }
}
