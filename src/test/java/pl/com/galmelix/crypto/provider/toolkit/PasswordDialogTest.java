package pl.com.galmelix.crypto.provider.toolkit;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class PasswordDialogTest {

    // the token password dialog (006's DialogPasswordHandler opens it) stops when its base dialog loads its hidden key-binding table
    @Test
    void passwordDialogStopsAtTheBaseDialogsStringTable() {
        // The superclass is named by string. It initialises before PasswordDialog, so the dialog's
        // own table is never reached.
        HiddenTable.assertStopsAt("pl.com.galmelix.swing.dialog.BaseDialog",
                () -> new PasswordDialog(null, new TokenDescription(), false));
    }
}
