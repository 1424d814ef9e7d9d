/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleShowLater handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderK implements ActionListener {
    final SignDialog owner;

    ActionForwarderK(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleShowLater(owner, event);
    }
}
