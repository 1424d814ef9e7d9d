package pl.com.galmelix.digitalsignature.util.view;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;

class ContentPanelTest {

    // the preview host a task window shows documents in unpacks its frame texts when it loads
    @Test
    void previewHostStopsAtItsHiddenTable() {
        // The stop comes as the class loads, so the call is expected to fail before loadBytes
        // works on the header bytes.
        HiddenTables.assertStopsAt("pl.com.galmelix.digitalsignature.util.view.ContentPanel",
                () -> new ContentPanel(false, true, null).loadBytes("%PDF-1.4".getBytes(), 1));
    }
}
