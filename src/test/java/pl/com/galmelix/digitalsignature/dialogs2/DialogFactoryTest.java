package pl.com.galmelix.digitalsignature.dialogs2;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/** 026's message box, opened as its windows open it. */
class DialogFactoryTest {

    @Test
    void messageBoxStopsAtTheDialogBaseHiddenTable() {
        // Unlike the dialog package's factory, this one gets as far as the dialogs package's
        // BaseDialog before it stops.
        assertStopsAt(BaseDialog.class.getName(),
                () -> DialogFactory.createMessageDialog((JDialog) null, "Error", "The file cannot be saved."));
    }
}
