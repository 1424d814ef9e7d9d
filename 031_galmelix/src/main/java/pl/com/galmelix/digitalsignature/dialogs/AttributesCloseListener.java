package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to AttributesDialog. */
class AttributesCloseListener implements ActionListener {

    private final AttributesDialog owner;

    AttributesCloseListener(AttributesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        AttributesDialog.handleClose(owner, evt);
    }
}
