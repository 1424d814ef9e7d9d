package pl.com.galmelix.ui;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** 025's splash and table renderers (018's copies of the same names stay out, see README). */
class SplashAndRenderersTest {

    @Test
    void theSplashStopsAtTheFramesHiddenMessages() {
        // The image only has to have a nonzero width and height, which BufferedImage requires.
        assertStopsAt(SplashFrame.class.getName(),
                () -> new SplashFrame(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), 10).showSplash());
    }

    @Test
    void theRenderersStopAtTheirHiddenTexts() {
        // The table has one cell, so row 0, column 0 are the only valid coordinates for the
        // renderer calls below.
        JTable table = new JTable(new Object[][] { { new JLabel("a") } }, new Object[] { "x" });
        assertStopsAt(HighlightCellRenderer.class.getName(),
                () -> new HighlightCellRenderer().getTableCellRendererComponent(table, new JLabel("a"), false, false, 0, 0));
        assertStopsAt(FileCellRenderer.class.getName(),
                () -> new FileCellRenderer().getTableCellRendererComponent(table, new File("."), false, false, 0, 0));
    }
}
