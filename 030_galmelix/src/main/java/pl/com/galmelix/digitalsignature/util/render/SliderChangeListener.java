package pl.com.galmelix.digitalsignature.util.render;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Passes the change to TextViewer. */
class SliderChangeListener implements ChangeListener {

    private final TextViewer owner;

    SliderChangeListener(TextViewer owner) {
        this.owner = owner;
    }

    /**
     * Sets the text area's font size to the slider value; deriveFont(float) changes the size only,
     * keeping family and style.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        TextViewer.getTextArea(owner).setFont(TextViewer.getTextArea(owner).getFont().deriveFont((float) TextViewer.getSlider(owner).getValue()));
    }
}
