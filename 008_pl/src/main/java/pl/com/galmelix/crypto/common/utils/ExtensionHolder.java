/*
 * Builds one PDF developer extension, based on PDF 1.7 at extension level 5, when the class loads
 * and exposes it as a constant; its prefix name comes from a string decoded in the static block.
 */
package pl.com.galmelix.crypto.common.utils;

import com.itextpdf.text.pdf.PdfDeveloperExtension;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfWriter;

class ExtensionHolder extends PdfDeveloperExtension {
  public static final PdfDeveloperExtension EXTENSION;

  // The extension prefix is kept in obscured form and decoded when the class is loaded
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 39;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 41;
          break;
        case 3:
          key = 46;
          break;
        case 4:
          key = 34;
          break;
        case 5:
          key = 50;
          break;
        default:
          key = 41;
          break;
      }
      // Each char is XORed with 77 XOR a key that repeats every seven positions, so index 7 uses
      // the same key as index 0.
      chars[index] = (char) (chars[index] ^ (77 ^ key));
      index++;
    } while (index < chars.length);
    String prefix = new String(chars).intern();
    EXTENSION =
        new PdfDeveloperExtension(
            new PdfName(prefix),
            PdfWriter.PDF_VERSION_1_7,
            5);
  }

  /**
   * Private, so the class only supplies EXTENSION and no instances are made from outside.
   */
  private ExtensionHolder(PdfName prefix, PdfName baseVersion, int extensionLevel) {
    super(prefix, baseVersion, extensionLevel);
  }
}
