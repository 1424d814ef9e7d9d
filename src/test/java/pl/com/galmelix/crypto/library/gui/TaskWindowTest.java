package pl.com.galmelix.crypto.library.gui;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;

class TaskWindowTest {

    // the task window's test launcher builds the window with its preview host; the window's base
    // unpacks its texts from a hidden table when it loads
    @Test
    void taskWindowLauncherStopsAtItsBasesHiddenTable() {
        // The expected stop is in the base class, so the base's name is given, not the name of the
        // launched dialog.
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.BaseDialog",
                () -> SignatureDialog2.main(new String[0]));
    }

    // the PIN-and-mode task window's launcher stops where its base (020's copy) unpacks its texts
    @Test
    void pinTaskWindowLauncherStopsAtItsBasesHiddenTable() {
        // This window sits on the other base, CryptoBaseDialog, so a different class name is
        // expected.
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.CryptoBaseDialog",
                () -> SignatureDialog.main(new String[0]));
    }

    // the two-certificate task windows (sign/verify/encrypt; first and second key) are built on the
    // same base; each stops where the base unpacks its texts, before its buttons are wired
    @Test
    void twoCertificateTaskWindowsStopAtTheirBasesHiddenTable() {
        // A null owner is never used: initialising a subclass first initialises its base, and the
        // stop comes there.
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.CryptoBaseDialog",
                () -> new SigningDialog(null));
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.CryptoBaseDialog",
                () -> new OperationDialog(null, null));
        // 021's twin of OperationDialog, on 021's base
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.BaseDialog",
                () -> new CryptoOperationDialog(null, null));
        // SignDialog sits on BaseDialog, so its expected stop differs from SigningDialog's despite
        // the similar name.
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.BaseDialog",
                () -> new SignDialog(null));
        // 031's copy, rebased from its AbstractCertificateDialog (021's base under other names)
        HiddenTables.assertStopsAt("pl.com.galmelix.crypto.library.gui.BaseDialog",
                () -> new CryptoDialog(null, null));
    }
}
