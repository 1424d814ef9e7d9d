package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 17 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, as 021's twin).
 */
class ZoomToFitListener implements ActionListener {
   final PdfViewPanel panel;

   ZoomToFitListener(PdfViewPanel panel) {
      this.panel = panel;
   }

   /**
    * Clicks go straight to invokeNextPage with their event; the panel it acts on never changes.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      PdfViewPanel.invokeNextPage(this.panel, e);
   }
}
