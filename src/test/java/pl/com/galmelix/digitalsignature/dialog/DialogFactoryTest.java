package pl.com.galmelix.digitalsignature.dialog;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** 030's message box, opened as its windows open it. */
class DialogFactoryTest {

    @Test
    void messageBoxStopsAtTheFactorysHiddenTable() {
        // The cast picks the JDialog-owner overload. The factory fails to initialise before the
        // owner is used.
        assertStopsAt(DialogFactory.class.getName(),
                () -> DialogFactory.createMessageDialog((JDialog) null, "Error", "The file cannot be saved."));
    }
}
