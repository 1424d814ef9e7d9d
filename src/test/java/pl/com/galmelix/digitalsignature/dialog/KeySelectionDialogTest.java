package pl.com.galmelix.digitalsignature.dialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class KeySelectionDialogTest {

    // the window that picks the signing and the encryption key (033's signature processor opens its other version):
    // it is laid out on the package's dialog base, whose Esc action names sit in a hidden table, so it stops there
    @Test
    void keySelectionWindowStopsAtItsBaseDialogsHiddenTable() {
        // The superclass initialises before KeySelectionDialog, so the stop is at this package's
        // BaseDialog, not at the subclass.
        HiddenTable.assertStopsAt("pl.com.galmelix.digitalsignature.dialog.BaseDialog",
                () -> new KeySelectionDialog(null, true, 0, null, null));
    }
}
