package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the click to ImagePreview, or to the PDF preview whose toolbar button at place 10 it sits on
 * (the first commit registers this name in both; see {@link PdfViewPanel}).
 */
class RotateLeftToolListener implements ActionListener {

    private final ImagePreview owner;
    private final PdfViewPanel panel;

    RotateLeftToolListener(ImagePreview owner) {
        this.owner = owner;
        this.panel = null;
    }

    RotateLeftToolListener(PdfViewPanel panel) {
        this.owner = null;
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Exactly one of panel and owner is non-null, fixed by the constructor used; a set panel
        // takes the click.
        if (panel != null) {
            PdfViewPanel.callFitToHeight(panel, evt);
        } else {
            ImagePreview.onRotateLeft(owner, evt);
        }
    }
}
