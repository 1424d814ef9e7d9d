package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ties OK to TokenPinDialog.ok for the one dialog it was made with.
 */
class OkListener implements ActionListener {

    final TokenPinDialog owner;

    OkListener(TokenPinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        TokenPinDialog.ok(owner, evt);
    }
}
