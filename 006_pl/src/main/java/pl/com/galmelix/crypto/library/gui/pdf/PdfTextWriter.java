package pl.com.galmelix.crypto.library.gui.pdf;

import com.lowagie.text.Rectangle;

/**
 * Interface which defines methods for writing (draw text into pdf file)
 */
public interface PdfTextWriter {
	public void setOption(boolean option);

	public void writeText(String text, Rectangle rect, int align);

	public void writeText(String text, Rectangle rect, int align, Integer rotation);
}
