package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a shown page to the width of the viewport once it first gets a size, then removes itself
 * (in no part; written from {@link PdfViewPanel}'s document display, as 021's twin).
 */
class ResizeHelper extends ComponentAdapter {

    private final PdfViewPanel owner;

    ResizeHelper(PdfViewPanel owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // There is no button event here, so null is passed.
        PdfViewPanel.callFitToWidth(owner, null);
        // Removed after the first resize, so only the first size the viewport gets triggers a fit.
        PdfViewPanel.getScrollPane(owner).removeComponentListener(this);
    }
}
