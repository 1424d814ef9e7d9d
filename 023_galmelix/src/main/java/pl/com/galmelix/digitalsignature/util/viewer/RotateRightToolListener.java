package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to ImagePreview. */
class RotateRightToolListener implements ActionListener {

    private final ImagePreview owner;

    RotateRightToolListener(ImagePreview owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Keeps no state of its own; the click goes to ImagePreview's static handler.
        ImagePreview.onRotateRight(owner, evt);
    }
}
