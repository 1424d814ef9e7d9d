package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener implements ActionListener {
  final PageViewer target;

  PreviousPageListener(PageViewer target) {
    super();
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PageViewer.dispatchOnPreviousPage(this.target, e);
  }
}
