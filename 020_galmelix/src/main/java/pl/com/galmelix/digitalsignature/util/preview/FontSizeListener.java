package pl.com.galmelix.digitalsignature.util.preview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FontSizeListener implements ChangeListener {
  final FontSizePanel owner;

  FontSizeListener(FontSizePanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    FontSizePanel.getPreview(this.owner).setFont(FontSizePanel.getPreview(this.owner).getFont().deriveFont((float) FontSizePanel.getSlider(this.owner).getValue()));
  }
}
