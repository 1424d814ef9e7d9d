package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener {
  final PageViewer target;

  NextPageListener(PageViewer target) {
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PageViewer.dispatchOnNextPage(this.target, e);
  }
}
