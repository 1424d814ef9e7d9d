/*
 * Exposes one shared iText PdfDeveloperExtension declaring extension level 5 on top of PDF 1.7,
 * for use where PdfWriter accepts developer extensions.
 */
package pl.com.galmelix.crypto.common.utils;

import com.itextpdf.text.pdf.PdfDeveloperExtension;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfWriter;

class PdfExtensionHolder extends PdfDeveloperExtension {
	
    public final static PdfDeveloperExtension DEVELOPER_EXTENSION = 
        		    new PdfDeveloperExtension(
        		        new PdfName("".intern()),
        		        PdfWriter.PDF_VERSION_1_7,
        		        5);

    /**
     * Forwards unchanged to the iText base constructor.
     */
    PdfExtensionHolder(PdfName prefix, PdfName baseVersion, int extensionLevel) {
        super(prefix, baseVersion, extensionLevel);
    }
}
