/*
 * Declares a PDF developer extension that iText writers can register, with PDF 1.7 as its base
 * version and extension level 5.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.pdf.PdfDeveloperExtension;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfWriter;

class PdfExtensions extends PdfDeveloperExtension {
    /**
     * A single shared instance is built once, when the class loads; the package-private
     * constructor only passes its arguments through.
     */
    public static final PdfDeveloperExtension EXTENSION = new PdfDeveloperExtension(new PdfName(""
                                                              .intern()), PdfWriter.PDF_VERSION_1_7, 5);

    PdfExtensions(PdfName prefix, PdfName baseVersion, int extensionLevel) {
        super(prefix, baseVersion, extensionLevel);
    }
}
