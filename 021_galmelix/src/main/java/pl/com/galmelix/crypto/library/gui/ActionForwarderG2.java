/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleChooseFile handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderG2 implements ActionListener {
    final SignDialog owner;

    ActionForwarderG2(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleChooseFile(owner, event);
    }
}
