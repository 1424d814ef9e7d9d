package pl.com.galmelix.crypto.provider.toolkit;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.ui.HiddenTable;

class PinDialogTest {

    // 004's key dialogs ask for a key's PIN through DialogFactory.getPINDialog, this dialog under their name;
    // it stops when its base dialog loads its hidden key-binding table, before it reads the key (a key's
    // KeyCertInfo stops at its own hidden table, so none is handed in)
    @Test
    void askingAKeysPinStopsAtTheBaseDialogsStringTable() {
        // The cast picks the KeyCertInfo overload. Null is enough because the base dialog fails to
        // initialise before the key would be read.
        HiddenTable.assertStopsAt("pl.com.galmelix.swing.dialog.BaseDialog",
                () -> DialogFactory.getPINDialog(null, (KeyCertInfo) null, false));
    }
}
