package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.util.preview.FilePanel;

class ViewerPanelsTest {

    /**
     * Nothing follows the colon, so the constraint read from the table is empty.
     */
    private static final String HIDDEN_CONSTRAINT = "cannot add to layout: unknown constraint: ";

    // each panel lays itself out with constraints read from its hidden string table (empty here)
    @Test
    void rtfAndImagePanelsStopAtTheirHiddenLayoutConstraints() {
        assertEquals(HIDDEN_CONSTRAINT, assertThrows(IllegalArgumentException.class,
                () -> open(new RtfViewerPanel(false))).getMessage());
        assertEquals(HIDDEN_CONSTRAINT, assertThrows(IllegalArgumentException.class,
                () -> open(new ImagePreviewPanel(true))).getMessage());
    }

    /**
     * Both panels are opened through FilePanel's openPath. The layout error is expected before the
     * path matters.
     */
    private static void open(FilePanel panel) throws Exception {
        panel.openPath("document");
    }
}
