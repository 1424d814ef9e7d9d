/*
 * Builds one shared PDF developer extension for PDF 1.7 at extension level 5. Its prefix name is
 * rebuilt from a masked character array when the class loads. Other code reads only the static
 * field, and no instance is ever created.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

@SuppressWarnings("nls")
class DeveloperExtensionHolder extends PdfDeveloperExtension {

  public final static PdfDeveloperExtension EXTENSION;

  static {
    // the prefix name is stored XOR-encoded and decoded in place
    final char[] hide = "".toCharArray();
    int i = 0;
    do {
      final int mask;
      switch (i % 7) {
        case 0:
          mask = 13;
          break;
        case 1:
          mask = 10;
          break;
        case 2:
          mask = 67;
          break;
        case 3:
          mask = 43;
          break;
        case 4:
          mask = 10;
          break;
        case 5:
          mask = 2;
          break;
        default:
          mask = 80;
          break;
      }
      // Each character is XORed with 125 ^ mask, and the mask cycles through seven values by
      // index. For index 8, 8 % 7 = 1 gives mask 10, so the character is XORed with 119.
      hide[i] = (char) (hide[i] ^ (125 ^ mask));
      i++;
    } while (i < hide.length);
    // Interning makes the decoded prefix share the string pool's instance.
    final String string = new String(hide).intern();
    EXTENSION = new PdfDeveloperExtension(new PdfName(string),
        (PdfWriter.PDF_VERSION_1_7), 5);
  }

  // only holds the shared extension; never instantiated
  private DeveloperExtensionHolder() {
    // The parent constructor needs a prefix, base version and level, so placeholders are passed
    // here.
    super(null, null, 0);
  }
}
