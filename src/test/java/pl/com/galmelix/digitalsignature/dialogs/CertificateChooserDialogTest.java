package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.util.logging.Logger;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** 021's one-certificate chooser (its certificate source is 034's loader; none is needed to get this far). */
class CertificateChooserDialogTest {

    @Test
    void chooserStopsAtTheDialogBaseHiddenTable() {
        // The casts pick the constructor overload. A null owner and source are enough because the
        // base fails first.
        assertStopsAt(BaseDialog.class.getName(),
                () -> new CertificateChooserDialog((JDialog) null, true, (CertificateSource) null, Logger.getLogger("test")));
    }
}
