package pl.com.galmelix.digitalsignature.dialogs2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to MessageDialog. */
class CloseActionListener implements ActionListener {

    private final MessageDialog owner;

    CloseActionListener(MessageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // handleOkButton is static, so the owning dialog is passed along with the event.
        MessageDialog.handleOkButton(owner, evt);
    }
}
