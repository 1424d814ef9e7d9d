/*
 * Callback interface with write, which takes a file name, a Rectangle and a page, and setActive,
 * which takes a flag.
 */
package pl.com.galmelix.crypto.library.gui.callbacks;

import com.lowagie.text.Rectangle;

public interface PdfWriterCallback {

    void write(final String fileName, final Rectangle rectangle, final int page);
    
    void setActive(final boolean active);

}
