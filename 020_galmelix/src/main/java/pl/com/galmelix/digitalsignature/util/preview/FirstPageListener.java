package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstPageListener implements ActionListener {
  final PageViewer target;

  FirstPageListener(PageViewer target) {
    super();
    this.target = target;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    PageViewer.dispatchOnFirstPage(this.target, e);
  }
}
