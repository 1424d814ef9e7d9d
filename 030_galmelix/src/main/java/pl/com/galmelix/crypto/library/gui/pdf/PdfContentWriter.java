/*
 * Contract for drawing text, aligned text and images into rectangles on numbered PDF pages, plus a
 * switch that enables or disables output.
 */
package pl.com.galmelix.crypto.library.gui.pdf;

import com.lowagie.text.Rectangle;

import java.awt.image.BufferedImage;

public interface PdfContentWriter {

    void drawText(String text, Rectangle bounds, int pageNumber);

    void drawTextAligned(String text, Rectangle bounds, int pageNumber, Integer alignment);

    void drawImage(String description, BufferedImage image, Rectangle bounds, int pageNumber, Integer opacity);

    void setEnabled(boolean enabled);

}
