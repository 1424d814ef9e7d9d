package pl.com.galmelix.digitalsignature.util.view;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 021's XML/HTML view on DJ Native Swing's browser, given a made document: it stops when it loads its hidden table. */
class BrowserViewerTest {

    @Test
    void browserViewStopsAtItsHiddenTable() {
        byte[] xml = "<?xml version=\"1.0\"?><doc>text</doc>".getBytes();
        // setBytes takes the document and a file name. The stop is expected in BrowserViewer
        // itself.
        assertStopsAt(BrowserViewer.class.getName(), () -> new BrowserViewer(false).setBytes(xml, "doc.xml"));
    }
}
