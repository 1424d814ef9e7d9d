package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to ImagePreview. */
class FitHeightListener implements ActionListener {

    private final ImagePreview owner;

    FitHeightListener(ImagePreview owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        ImagePreview.onFit(owner, evt);
    }
}
