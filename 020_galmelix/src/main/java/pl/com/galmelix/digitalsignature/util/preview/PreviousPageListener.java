/*
 * Forwards button action events to the viewer's static previous-page dispatcher, passing the
 * stored viewer and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener implements ActionListener {
  final PdfSignatureViewer target;

  PreviousPageListener(PdfSignatureViewer target) {
    super();
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PdfSignatureViewer.dispatchOnPreviousPage(this.target, e);
  }
}
