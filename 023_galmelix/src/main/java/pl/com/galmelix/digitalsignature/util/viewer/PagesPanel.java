package pl.com.galmelix.digitalsignature.util.viewer;

import javax.swing.JPanel;

/**
 * The panel of {@link PdfViewPanel} that holds the page view in its scroll pane (in no part;
 * written from the viewer's lines, which lay it out and fill it).
 */
class PagesPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Kept so code holding this panel can reach its viewer; the class adds no behaviour.
     */
    final PdfViewPanel owner;

    PagesPanel(PdfViewPanel owner) {
        this.owner = owner;
    }
}
