package pl.com.galmelix.digitalsignature.util.view;

import javax.swing.JPanel;

/**
 * The panel of {@link PdfViewPanel} that holds the page view in its scroll pane (in no part;
 * written from the viewer's lines, which lay it out and fill it).
 */
class PageView extends JPanel {
    /**
     * A fixed serial version, because JPanel is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A back-reference to the viewer that lays this panel out and fills it.
     */
    final PdfViewPanel owner;

    PageView(final PdfViewPanel owner) {
        this.owner = owner;
    }
}
