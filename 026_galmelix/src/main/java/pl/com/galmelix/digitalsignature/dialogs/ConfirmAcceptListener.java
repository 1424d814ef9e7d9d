package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to ConfirmDialog. */
class ConfirmAcceptListener implements ActionListener {

    private final ConfirmDialog owner;

    ConfirmAcceptListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        ConfirmDialog.notifyAcceptClicked(owner, evt);
    }
}
