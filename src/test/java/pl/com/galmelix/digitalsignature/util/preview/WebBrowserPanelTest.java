package pl.com.galmelix.digitalsignature.util.preview;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 020's XML/HTML view on DJ Native Swing's browser, given a made document: it stops when it loads its hidden table. */
class WebBrowserPanelTest {

    @Test
    void browserViewStopsAtItsHiddenTable() {
        byte[] xml = "<?xml version=\"1.0\"?><doc>text</doc>".getBytes();
        // The document is passed with a file name, doc.xml, rather than with a content type.
        assertStopsAt(WebBrowserPanel.class.getName(), () -> new WebBrowserPanel(false).saveBytes(xml, "doc.xml"));
    }
}
