/*
 * Supplies one shared PDF developer-extension descriptor for the com.lowagie PDF writer. Its
 * prefix name is unscrambled from an embedded string, its base version is PDF 1.7, and its level
 * is 0x4^1 = 5. The private constructor only passes its arguments to the superclass, so the static
 * field is the only instance in use.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

class PdfExtensionHolder extends PdfDeveloperExtension {

    public static final PdfDeveloperExtension DEVELOPER_EXTENSION =
        new PdfDeveloperExtension(new PdfName(us("")), PdfWriter.PDF_VERSION_1_7, 0x4^1);

    private PdfExtensionHolder(PdfName prefix, PdfName baseVersion, int extensionLevel) {
        super(prefix, baseVersion, extensionLevel);
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String us(String u) {
        final int key = 3;
        final int[] table = {104, 86, 34, 97, 16, 107, 59};
        char[] chars = u.toCharArray();
        int index = 0;
        do {
            // Each char is XORed with 3 ^ table[index % 7]; running the same step again restores
            // it.
            chars[index] ^= key ^ table[index % 7];
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
