package pl.com.galmelix.digitalsignature.gui.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SignatureTaskProcessor;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/** 026's signing / time-stamping certificate chooser, opened by 034's window controller. */
class CertificateSelectionDialogTest {

    // settings naming both keys: the controller's "choose the certificates" opens the two-key chooser
    @Test
    void controllersChooserStopsAtTheDialogBaseHiddenTable() throws Exception {
        // The constructor runs outside the check, so these settings must parse without error.
        SignatureTaskProcessor controller = new SignatureTaskProcessor("<Settings><Signing><SigningCertificate>"
                + "<AnyCertificate/></SigningCertificate></Signing><TimeStamping><TimeStampingCertificate>"
                + "<AnyCertificate/></TimeStampingCertificate></TimeStamping></Settings>", null);
        // Only the chooser step is expected to stop, in its superclass BaseDialog.
        assertStopsAt(BaseDialog.class.getName(), controller::chooseSigningCertificates);
    }
}
