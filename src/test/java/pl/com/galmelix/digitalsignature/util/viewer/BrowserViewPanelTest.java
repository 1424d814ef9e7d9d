package pl.com.galmelix.digitalsignature.util.viewer;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 023's XML/HTML view on DJ Native Swing's browser, given a made document: it stops when it loads its hidden table. */
class BrowserViewPanelTest {

    @Test
    void browserViewStopsAtItsHiddenTable() {
        byte[] xml = "<?xml version=\"1.0\"?><doc>text</doc>".getBytes();
        // loadSignature is the loading call for this package's viewers, taking bytes and a file
        // name.
        assertStopsAt(BrowserViewPanel.class.getName(), () -> new BrowserViewPanel(false).loadSignature(xml, "doc.xml"));
    }
}
