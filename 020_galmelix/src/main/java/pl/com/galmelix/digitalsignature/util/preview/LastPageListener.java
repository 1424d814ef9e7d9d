package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LastPageListener implements ActionListener {
  final PageViewer target;

  LastPageListener(PageViewer target) {
    super();
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PageViewer.dispatchOnLastPage(this.target, e);
  }
}
