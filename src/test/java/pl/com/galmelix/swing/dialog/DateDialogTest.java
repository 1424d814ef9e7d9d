package pl.com.galmelix.swing.dialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class DateDialogTest {

    // the date picker's test-bench main hands AppLauncher to the event queue; the launcher stops
    // when it loads its hidden table (look-and-feel name, messages, date pattern), before the dialog opens
    @Test
    void datePickerLauncherStopsAtItsStringTable() {
        // AppLauncher is run directly on the test thread, not through the event queue.
        HiddenTable.assertStopsAt("pl.com.galmelix.swing.dialog.AppLauncher", () -> new AppLauncher().run());
    }
}
