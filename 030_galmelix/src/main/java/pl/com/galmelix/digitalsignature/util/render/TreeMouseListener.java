package pl.com.galmelix.digitalsignature.util.render;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes the mouse click to SignatureTreePanel. */
class TreeMouseListener extends MouseAdapter {

    private final SignatureTreePanel owner;

    TreeMouseListener(SignatureTreePanel owner) {
        this.owner = owner;
    }

    /**
     * Every click, whatever the button or click count, is passed unfiltered to handleMouse.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        SignatureTreePanel.handleMouse(owner, evt);
    }
}
