package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a shown page to the width of the viewport once it first gets a size, then removes itself
 * (in no part; written from {@link PdfViewPanel#showDocument()}, as 020's preview does it).
 */
class ResizeListener extends ComponentAdapter {
    /**
     * Fixed at construction.
     */
    final PdfViewPanel owner;

    ResizeListener(final PdfViewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(final ComponentEvent event) {
        // The event is null here, because the fit is triggered by the resize, not by a button.
        PdfViewPanel.callFitWidth(owner, null);
        // It removes itself after the first fit, so later resizes keep the user's zoom. This only
        // works if it was registered on the scroll pane.
        PdfViewPanel.getScrollPane(owner).removeComponentListener(this);
    }
}
