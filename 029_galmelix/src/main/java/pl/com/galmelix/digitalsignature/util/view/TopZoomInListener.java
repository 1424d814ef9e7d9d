package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of {@link DocumentPreviewPanel}'s zoom-in button of the top toolbar (in no part; written from the panel's
 * line that registers it).
 */
class TopZoomInListener implements ActionListener {
    final DocumentPreviewPanel owner;

    TopZoomInListener(final DocumentPreviewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Passes the click event to the panel's onZoomInClick. The listener has no state of its
        // own.
        owner.onZoomInClick(event);
    }
}
