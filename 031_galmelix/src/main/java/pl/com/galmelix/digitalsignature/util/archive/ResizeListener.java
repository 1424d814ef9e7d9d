package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a shown page to the width of the viewport once it first gets a size, then removes itself
 * (in no part; written from {@link PdfViewPanel#displayDocument()}, as 021's twin).
 */
class ResizeListener extends ComponentAdapter {
   final PdfViewPanel panel;

   /**
    * The second argument is ignored; only the panel is kept.
    */
   ResizeListener(PdfViewPanel panel, Object unused) {
      this.panel = panel;
   }

   /**
    * Runs once: the first resize fits the width with a null event, then unregisters so later
    * resizes never refit.
    */
   @Override
   public void componentResized(ComponentEvent e) {
      PdfViewPanel.invokeFitWidth(this.panel, null);
      PdfViewPanel.getScrollPane(this.panel).removeComponentListener(this);
   }
}
