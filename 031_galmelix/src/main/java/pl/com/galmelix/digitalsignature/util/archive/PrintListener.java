package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 13 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, as 021's twin).
 */
class PrintListener implements ActionListener {
   final PdfViewPanel panel;

   PrintListener(PdfViewPanel panel) {
      this.panel = panel;
   }

   /**
    * Clicks go straight to invokeZoomIn with their event; the panel it acts on never changes.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      PdfViewPanel.invokeZoomIn(this.panel, e);
   }
}
