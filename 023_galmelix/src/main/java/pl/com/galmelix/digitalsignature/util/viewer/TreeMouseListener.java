package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes the mouse click to ArchiveViewPanel. */
class TreeMouseListener extends MouseAdapter {

    private final ArchiveViewPanel owner;

    TreeMouseListener(ArchiveViewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only clicks are passed on; press, release and the rest keep MouseAdapter's empty
        // defaults.
        ArchiveViewPanel.forwardMouseEvent(owner, evt);
    }
}
