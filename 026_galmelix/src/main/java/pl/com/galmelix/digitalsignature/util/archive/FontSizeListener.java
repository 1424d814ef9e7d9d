package pl.com.galmelix.digitalsignature.util.archive;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Passes the change to TextViewer. */
class FontSizeListener implements ChangeListener {

    private final TextViewer owner;

    FontSizeListener(TextViewer owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        // The slider value becomes the point size, and deriveFont keeps family and style. For
        // example, 14 gives a 14 pt font.
        TextViewer.getTextArea(owner).setFont(TextViewer.getTextArea(owner).getFont().deriveFont((float) TextViewer.getFontSlider(owner).getValue()));
    }
}
