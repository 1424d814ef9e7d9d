package pl.com.galmelix.crypto.provider.toolkit;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;

class TokenPinDialogTest {

    // the PIN dialog's base class fills its texts from a hidden string table, loaded before the dialog's own
    @Test
    void askingATokensPinStopsAtTheDialogBasesHiddenStringTable() {
        // This uses the HiddenTables check, which also passes when an earlier job's failure is
        // reported as NoClassDefFoundError.
        HiddenTables.assertStopsAt("pl.com.galmelix.swing.dialog.BaseDialog",
                () -> new TokenPinDialog(null, (TokenDescription) null, false));
    }
}
