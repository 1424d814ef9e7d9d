package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 2 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, see README), or of
 * {@link DocumentPreviewPanel}'s button of its name, which registers it too.
 */
class RotateRightListener implements ActionListener {
    /**
     * Exactly one of owner and panel is set, depending on which constructor was used.
     */
    final PdfViewPanel owner;
    final DocumentPreviewPanel panel;

    RotateRightListener(final PdfViewPanel owner) {
        this.owner = owner;
        this.panel = null;
    }

    RotateRightListener(final DocumentPreviewPanel panel) {
        this.owner = null;
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The panel is checked first; the PdfViewPanel path runs only when panel is null.
        if (panel != null) {
            panel.rotateRight(event);
        } else {
            PdfViewPanel.callFitWidthHandler(owner, event);
        }
    }
}
