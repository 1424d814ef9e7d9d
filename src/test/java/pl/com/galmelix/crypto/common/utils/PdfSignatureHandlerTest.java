package pl.com.galmelix.crypto.common.utils;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class PdfSignatureHandlerTest {

    // the PAdES test bench lists a PDF's signatures; the file name and the PDF names of the DSS
    // entries sit in the handler's hidden table, so its run stops where that table loads
    @Test
    void listingAPdfsSignaturesStopsAtTheHandlersTable() {
        // It runs with no arguments, and the stop is expected while PdfSignatureHandler loads,
        // before any PDF is opened.
        HiddenTable.assertStopsAt(PdfSignatureHandler.class.getName(), () -> PdfSignatureHandler.main(new String[0]));
    }
}
