/*
 * Relays each action event to SettingsDialog.handleAction, together with the dialog fixed at
 * construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsDialogActionForwarder implements ActionListener {
    final SettingsDialog target;

    SettingsDialogActionForwarder(final SettingsDialog aGui) {
        super();

        target = aGui;
    }

    public void actionPerformed(final ActionEvent aae) {
        // Static call, so the dialog that should handle the event is passed explicitly as an
        // argument.
        SettingsDialog.handleAction(target, aae);
    }
}
