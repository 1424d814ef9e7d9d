package pl.com.galmelix.viewer;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class HelpBrowserTest {

    // the help window its tree and the task window's help action open: it stops where its escape-key
    // dialog base loads its hidden texts
    @Test
    void helpWindowStopsAtItsDialogBasesHiddenTable() {
        // The stop is expected in the dialog base's class, not in HelpBrowser itself.
        HiddenTable.assertStopsAt("pl.com.galmelix.gui.EscapeDialog", HelpBrowser::getInstance);
    }
}
