package pl.com.galmelix.digitalsignature.util.archive;

import javax.swing.JPanel;

/**
 * The panel of {@link PdfViewPanel} that holds the page view in its scroll pane (in no part;
 * written from the viewer's lines, which lay it out and fill it).
 */
class ContentPanel extends JPanel {
   private static final long serialVersionUID = 1L;

   final PdfViewPanel panel;

   /**
    * Keeps only a back reference to its viewer; it sets no layout and adds no content itself.
    */
   ContentPanel(PdfViewPanel panel) {
      this.panel = panel;
   }
}
