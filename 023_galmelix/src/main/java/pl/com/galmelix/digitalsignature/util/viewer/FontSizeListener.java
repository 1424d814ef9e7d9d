package pl.com.galmelix.digitalsignature.util.viewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Passes the change to TextViewPanel2. */
class FontSizeListener implements ChangeListener {

    private final TextViewPanel2 owner;

    FontSizeListener(TextViewPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        // Only the size changes, since deriveFont keeps family and style; a slider value of 14
        // becomes 14.0f.
        TextViewPanel2.getTextArea(owner).setFont(TextViewPanel2.getTextArea(owner).getFont().deriveFont((float) TextViewPanel2.getFontSlider(owner).getValue()));
    }
}
