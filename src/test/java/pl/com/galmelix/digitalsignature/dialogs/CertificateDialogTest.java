package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SignatureTaskProcessor;

/** 031's certificate dialog, the one 032-034 open (a test class a JVM: the base's table fails once). */
class CertificateDialogTest {

    // 034's controller shows the signing certificate in it: the dialog's base unpacks its texts when it loads
    @Test
    void controllersCertificateViewStopsAtTheDialogBaseHiddenTable() throws Exception {
        // The controller is built outside the check, so building it from minimal settings must not
        // fail.
        SignatureTaskProcessor controller = new SignatureTaskProcessor("<Settings/>", null);
        assertStopsAt(BaseDialog.class.getName(), controller::showSigningCertificate);
    }
}
