/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleExportMode2 handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderC implements ActionListener {
    final SignDialog owner;

    ActionForwarderC(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleExportMode2(owner, event);
    }
}
