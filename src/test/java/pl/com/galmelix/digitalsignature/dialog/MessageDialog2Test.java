package pl.com.galmelix.digitalsignature.dialog;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class MessageDialog2Test {

    // the SDK's message window (the window parts open it as their message box): its base dialog
    // keeps its Esc action names in an emptied literal, so it stops when the base loads
    @Test
    void messageWindowStopsAtItsBaseDialogsHiddenTable() {
        // The owner JDialog is made first; MessageDialog2's superclass then fails to initialise
        // before the constructor body runs.
        HiddenTable.assertStopsAt("pl.com.galmelix.digitalsignature.dialog.BaseDialog",
                () -> new MessageDialog2(new JDialog(), false, "message"));
    }
}
