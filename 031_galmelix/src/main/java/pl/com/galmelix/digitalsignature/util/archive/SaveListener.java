package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 14 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, as 021's twin).
 */
class SaveListener implements ActionListener {
   final PdfViewPanel panel;

   SaveListener(PdfViewPanel panel) {
      this.panel = panel;
   }

   /**
    * Clicks go straight to invokeFirstPage with their event; this listener holds no state but its
    * panel.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      PdfViewPanel.invokeFirstPage(this.panel, e);
   }
}
