package org.jpedal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jpedal.objects.PdfPageData;

import com.lowagie.text.pdf.PdfReader;

/**
 * Stand-in for the Swing PDF page view the preview panels extend (no registry serves it), written
 * from its callers. The document is read with the served lowagie {@code PdfReader}: page count,
 * media and crop boxes, rotation. As a plain stand-in for the renderer it paints the decoded page as
 * a blank sheet of the page's size at the view's scaling, so the subclasses can draw on it.
 */
public class PdfDecoder extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The scaling the page is shown at (1 = 72 dpi). */
    protected float scaling = 1;
    /** The page shown, from 1. */
    protected int pageNumber = 1;

    private final DecoderOptions options = new DecoderOptions();
    private PdfPageData pageData = new PdfPageData();
    private int pageCount = 0;
    private boolean open = false;
    private int insetX = 0;
    private int insetY = 0;
    private Integer displayRotation = null;
    private Border pdfBorder = null;

    public void openPdfFile(String fileName) throws IOException {
        read(new PdfReader(fileName));
    }

    public void openPdfArray(byte[] data) throws IOException {
        read(new PdfReader(data));
    }

    private void read(PdfReader reader) {
        try {
            pageCount = reader.getNumberOfPages();
            pageData = new PdfPageData(reader);
            pageNumber = 1;
            open = true;
        } finally {
            reader.close();
        }
    }

    public void closePdfFile() {
        open = false;
        pageCount = 0;
        pageData = new PdfPageData();
    }

    public boolean isOpen() {
        return open;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public float getScaling() {
        return scaling;
    }

    public PdfPageData getPdfPageData() {
        return pageData;
    }

    public DecoderOptions getDecoderOptions() {
        return options;
    }

    public void setPageParameters(float scaling, int pageNumber) {
        this.scaling = scaling;
        this.pageNumber = pageNumber;
        resize();
    }

    /** As above, turned by the given rotation (0, 90, 180, 270) instead of the page's own. */
    public void setPageParameters(float scaling, int pageNumber, int rotation) {
        displayRotation = rotation;
        setPageParameters(scaling, pageNumber);
    }

    public int getlastPageDecoded() {
        return pageNumber;
    }

    /** The shown page's width at the current scaling and rotation. */
    public int getPDFWidth() {
        return pageWidth();
    }

    public int getPDFHeight() {
        return pageHeight();
    }

    public int getInsetW() {
        return insetX;
    }

    public int getInsetH() {
        return insetY;
    }

    /** The stand-in keeps no decoded objects, so there is nothing to flush. */
    public void flushObjectValues(boolean reinit) {
    }

    /** The stand-in paints the blank sheet in every render mode. */
    public void setRenderMode(int mode) {
    }

    /** The border drawn round the page instead of the plain grey line. */
    public void setPDFBorder(Border border) {
        pdfBorder = border;
    }

    /** Shows the given page (from 1). */
    public void decodePage(int page) {
        if (page < 1 || page > pageCount) {
            throw new IllegalArgumentException("page " + page + " of " + pageCount);
        }
        pageNumber = page;
        resize();
        repaint();
    }

    public void setInset(int width, int height) {
        insetX = width;
        insetY = height;
        resize();
    }

    /**
     * The view is ignored and only the alignment is kept, so every view shows one page here,
     * unlike JPedal's continuous views.
     */
    public void setDisplayView(int view, int alignment) {
        options.setPageAlignment(alignment);
    }

    public void resetViewableArea() {
        resize();
    }

    /** The stand-in prints nothing, so it keeps no print page to reset. */
    public void resetCurrentPrintPage() {
    }

    private void resize() {
        if (open) {
            setPreferredSize(new Dimension(pageWidth() + 2 * insetX, pageHeight() + 2 * insetY));
            revalidate();
        }
    }

    private boolean turned() {
        int rotation = displayRotation != null ? displayRotation : pageData.getRotation(pageNumber);
        return rotation == 90 || rotation == 270;
    }

    private int pageWidth() {
        return Math.round(scaling * (turned() ? pageData.getMediaBoxHeight(pageNumber) : pageData.getMediaBoxWidth(pageNumber)));
    }

    private int pageHeight() {
        return Math.round(scaling * (turned() ? pageData.getMediaBoxWidth(pageNumber) : pageData.getMediaBoxHeight(pageNumber)));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (open) {
            int x = options.getPageAlignment() == DecoderOptions.CENTER ? Math.max(insetX, (getWidth() - pageWidth()) / 2) : insetX;
            g.setColor(Color.WHITE);
            g.fillRect(x, insetY, pageWidth(), pageHeight());
            if (pdfBorder != null) {
                pdfBorder.paintBorder(this, g, x, insetY, pageWidth(), pageHeight());
            } else {
                g.setColor(Color.GRAY);
                g.drawRect(x, insetY, pageWidth(), pageHeight());
            }
        }
    }

    /** The view's display options (only the page alignment is asked for). */
    public static class DecoderOptions {
        public static final int CENTER = 0;
        private int pageAlignment = CENTER;

        /** Single page or continuous view; the stand-in shows one page either way. */
        public void setPageMode(int mode) {
        }

        public void setPageAlignment(int alignment) {
            pageAlignment = alignment;
        }

        public int getPageAlignment() {
            return pageAlignment;
        }
    }
}
