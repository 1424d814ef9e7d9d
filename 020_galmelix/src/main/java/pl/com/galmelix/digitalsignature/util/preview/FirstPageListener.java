/*
 * Forwards button action events to the viewer's static first-page dispatcher, passing the stored
 * viewer and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstPageListener implements ActionListener {
  final PdfSignatureViewer target;

  FirstPageListener(PdfSignatureViewer target) {
    super();
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PdfSignatureViewer.dispatchOnFirstPage(this.target, e);
  }
}
