package pl.com.galmelix.digitalsignature.gui.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.api.certs.CertificateSource;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/** 026's signing / time-stamping certificate chooser, made as 032's and 034's controllers make it. */
class CertificateSelectionDialogTest {

    @Test
    void chooserStopsAtTheDialogBaseHiddenTable() {
        assertStopsAt(BaseDialog.class.getName(),
                () -> new CertificateSelectionDialog((JDialog) null, true, 1, (CertificateSource) null, null));
    }
}
