/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleSaveAndOpen handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderL implements ActionListener {
    final SignDialog owner;

    ActionForwarderL(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleSaveAndOpen(owner, event);
    }
}
