package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes the mouse click to AttributesDialog. */
class AttributesTableMouseListener extends MouseAdapter {

    private final AttributesDialog owner;

    AttributesTableMouseListener(AttributesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        AttributesDialog.handleTableClick(owner, evt);
    }
}
