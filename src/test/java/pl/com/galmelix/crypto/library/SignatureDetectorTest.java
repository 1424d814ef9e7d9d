package pl.com.galmelix.crypto.library;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SignatureDetectorTest {

    // telling a signature file's format (the verifying adapter's first step) reads its markers
    // from the detector's hidden table
    @Test
    void detectingAFilesFormatStopsAtTheDetectorsHiddenTable() {
        // ISO-8859-1 keeps each of the two high characters as a single byte, the way a PDF binary
        // comment line holds them.
        byte[] pdf = "%PDF-1.4\n%\u00e2\u00e3\n1 0 obj\n<<>>\nendobj\n".getBytes(StandardCharsets.ISO_8859_1);
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.SignatureDetector",
                () -> SignatureDetector.detectBytes(pdf));
    }
}
