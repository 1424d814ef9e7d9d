/*
 * Forwards button action events to the viewer's static next-page dispatcher, passing the stored
 * viewer and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener {
  final PdfSignatureViewer target;

  NextPageListener(PdfSignatureViewer target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PdfSignatureViewer.dispatchOnNextPage(this.target, e);
  }
}
