package pl.com.galmelix.szafir.util.viewer.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import pl.com.galmelix.crypto.common.utils.LayoutBox;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.util.RectangleWrapper;

/**
 * 008's PDF preview (the wizard's stamp view): a stamp placed on the shown page is given back in PDF
 * points, and the signing task's helper hands it to the PAdES signer in percent of the page.
 */
class PDFGfxViewerTest {

    @Test
    void stampOnTheShownPageIsGivenInPdfPointsFromTheBottomLeft() throws Exception {
        File pdf = Files.createTempFile("stamp", ".pdf").toFile();
        pdf.deleteOnExit();
        Document document = new Document(PageSize.A4); // 595 x 842
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("contract"));
        document.newPage();
        document.add(new Paragraph("annex"));
        document.close();

        PDFGfxViewer viewer = new PDFGfxViewer(false);
        viewer.open(pdf);
        assertEquals(2, viewer.getPDFDecoder().getPageCount());
        assertEquals(595, viewer.getPDFDecoder().getPDFWidth());

        PDFGfxInfo stamp = new PDFGfxInfo();
        stamp.setGfxArea(new RectangleWrapper(new Point(300, 100), -200, 100)); // drawn leftwards
        viewer.setGfxInfo(stamp);
        PDFGfxInfo result = viewer.getGfxInfoResult();

        assertEquals(1, result.getPageNumber());
        assertEquals(100, result.getStampAreaLeft(), 0.01);
        assertEquals(300, result.getStampAreaRight(), 0.01);
        assertEquals(842 - 100, result.getStampAreaTop(), 0.01);
        assertEquals(842 - 200, result.getStampAreaBottom(), 0.01);

        SignatureTask task = new SignatureTask();
        task.setFormat(SignatureType.PAdES_BES);
        task.getSourceFiles().add(pdf.getPath());
        SigningProperties properties = new SigningProperties();
        SignatureTaskHelper.updateSigningProperties(properties, task, task.getObject(0), result);
        LayoutBox box = properties.getCoordinatesPadesStamp();
        assertEquals(1, box.getIndex());
        assertEquals(100 * 100f / 595, box.getX(), 0.01);
        assertEquals(100 * 200f / 595, box.getWidth(), 0.01);
        assertEquals(100 * 642f / 842, box.getY(), 0.01);
        assertEquals(100 * 100f / 842, box.getHeight(), 0.01);
    }

    @Test
    void smallViewerFitsTheFirstPageToItsWidthOnOpen() throws Exception {
        File pdf = Files.createTempFile("preview", ".pdf").toFile();
        pdf.deleteOnExit();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("contract"));
        document.close();

        PDFGfxViewer viewer = new PDFGfxViewer(true);
        JFrame frame = new JFrame();
        frame.add(viewer);
        frame.setSize(400, 600);
        frame.addNotify();
        frame.validate();
        viewer.open(pdf);
        frame.dispose();
        assertTrue(viewer.getPDFDecoder().getScaling() < 0.7f);
    }
}
