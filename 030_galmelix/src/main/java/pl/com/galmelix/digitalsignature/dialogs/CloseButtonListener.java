package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to TextDialog. */
class CloseButtonListener implements ActionListener {

    private final TextDialog owner;

    CloseButtonListener(TextDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        TextDialog.dispatchOnClose(owner, evt);
    }
}
