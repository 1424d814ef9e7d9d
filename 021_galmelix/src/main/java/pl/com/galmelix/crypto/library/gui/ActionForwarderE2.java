/*
 * Passes every action event, with the SignDialog given at construction, straight to the static
 * SignDialog.handleOtherCertSelected handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderE2 implements ActionListener {
    final SignDialog owner;

    ActionForwarderE2(final SignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        SignDialog.handleOtherCertSelected(owner, event);
    }
}
