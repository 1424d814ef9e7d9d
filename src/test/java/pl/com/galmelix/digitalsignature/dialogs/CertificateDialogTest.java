package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.util.Date;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.digitalsignature.util.CertificateInfo;

/** 031's certificate dialog, the one 032/033 open (a test class a JVM: the base's table fails once). */
class CertificateDialogTest {

    private static final CertificateInfo INFO = new CertificateInfo("CN=Jan Kowalski", "CN=Jan Kowalski, C=PL",
            "CN=Test CA", "CN=Test CA, C=PL", "7", SupportedCertificateType.NONQUALIFIED, new byte[] {0x30, 0},
            new Date(0), new Date(), "test");

    @Test
    void certificateDialogStopsAtTheDialogBaseHiddenTable() {
        assertStopsAt(BaseDialog.class.getName(), () -> new CertificateDialog((JDialog) null, true, INFO));
    }
}
