package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ties Cancel to TokenPinDialog.cancel for the one dialog it was made with.
 */
class CancelListener implements ActionListener {

    final TokenPinDialog owner;

    CancelListener(TokenPinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        TokenPinDialog.cancel(owner, evt);
    }
}
