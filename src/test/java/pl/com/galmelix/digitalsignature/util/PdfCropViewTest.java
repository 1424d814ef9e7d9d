package pl.com.galmelix.digitalsignature.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import pl.com.galmelix.crypto.common.utils.SignaturePlacement;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;

/** 021's PDF page view: the visible signature's area is dragged on a page and reported in percent of it. */
class PdfCropViewTest {

    @Test
    void areaDraggedOnThePageIsReportedInPercentOfThePage() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4); // 595 x 842
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("contract"));
        document.close();

        PdfCropView view = new PdfCropView();
        // A null layout keeps the sizes set below. Any layout manager could resize the view and
        // shift the percentages.
        JPanel window = new JPanel(null);
        window.setSize(595, 842);
        window.add(view);
        view.setSize(595, 842);
        // Pages count from 1, matching the page asserted for the reported area.
        view.openPdfArray(pdf.toByteArray());
        view.decodePage(1);
        view.setText("Signed");
        List<Rectangle> areas = new ArrayList<>();
        view.setListener(new ResultSink() {
            public void log(String key, Rectangle area, int page) { }
            public void logWithLimit(String key, Rectangle area, int page, Integer limit) { }
            public void logImage(String key, BufferedImage image, Rectangle area, int page, Integer limit) {
                areas.add(area);
            }
            public void setEnabled(boolean enabled) { }
        });

        // Press at (100, 200) and drag to (300, 300), which marks a 200 x 100 area on the 595 x
        // 842 page.
        view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 200, 1, false));
        view.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, 300, 300, 1, false));
        // The area is read only after a paint, and the last area the listener received is the one
        // checked.
        view.paint(new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB).getGraphics());

        SignaturePlacement area = (SignaturePlacement) areas.get(areas.size() - 1);
        assertEquals(1, area.getPage());
        // The worked numbers are x 100 * 100 / 595 = 16.81, y (842 - 300) / 842 * 100 = 64.37,
        // width 200 / 595 * 100 = 33.61 and height 100 / 842 * 100 = 11.88. Screen y grows
        // downward, so the lower edge is measured from the page bottom.
        assertEquals(100 * 100f / 595, area.getX(), 0.01);          // from the left edge
        assertEquals(100 * (842 - 300f) / 842, area.getY(), 0.01);   // lower edge, from the bottom
        assertEquals(100 * 200f / 595, area.getWidth(), 0.01);
        assertEquals(100 * 100f / 842, area.getHeight(), 0.01);
    }
}
