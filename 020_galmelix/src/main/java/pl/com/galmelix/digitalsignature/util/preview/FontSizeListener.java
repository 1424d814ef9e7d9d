/*
 * Keeps a viewer's text area font in step with its slider: each slider change sets the font size
 * to the slider's current value.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.digitalsignature.util.view.TextViewer2;

public class FontSizeListener implements ChangeListener {
  final TextViewer2 owner;

  public FontSizeListener(TextViewer2 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // The float cast selects deriveFont(float), which keeps family and style and changes only the
    // size; the int overload would change the style instead.
    TextViewer2.getTextArea(this.owner).setFont(TextViewer2.getTextArea(this.owner).getFont().deriveFont((float) TextViewer2.getFontSlider(this.owner).getValue()));
  }
}
