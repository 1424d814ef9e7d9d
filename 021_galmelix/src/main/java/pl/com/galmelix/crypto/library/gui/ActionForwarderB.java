/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleExportMode1 handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderB implements ActionListener {
    final SignDialog owner;

    ActionForwarderB(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleExportMode1(owner, event);
    }
}
