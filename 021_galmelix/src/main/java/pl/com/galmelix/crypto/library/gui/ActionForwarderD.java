/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleExportMode0 handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderD implements ActionListener {
    final SignDialog owner;

    ActionForwarderD(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleExportMode0(owner, event);
    }
}
