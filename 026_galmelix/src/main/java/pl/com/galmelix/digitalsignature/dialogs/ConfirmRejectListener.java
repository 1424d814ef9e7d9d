package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to ConfirmDialog. */
class ConfirmRejectListener implements ActionListener {

    private final ConfirmDialog owner;

    ConfirmRejectListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        ConfirmDialog.notifyRejectClicked(owner, evt);
    }
}
