package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of {@link DocumentPreviewPanel}'s first-page button of the bottom toolbar (in no part; written from the panel's
 * line that registers it).
 */
class ResetPageListener implements ActionListener {
    final DocumentPreviewPanel owner;

    ResetPageListener(final DocumentPreviewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Passes the click event to the panel's resetPage. The listener has no state of its own.
        owner.resetPage(event);
    }
}
