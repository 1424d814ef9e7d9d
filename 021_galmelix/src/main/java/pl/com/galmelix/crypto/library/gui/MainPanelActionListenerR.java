/*
 * Action listener that hands each event it receives, together with the CryptoOperationDialog given
 * at construction, to the static CryptoOperationDialog.callOnSecondaryAction method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainPanelActionListenerR
implements ActionListener {
    final CryptoOperationDialog panel;

    MainPanelActionListenerR(CryptoOperationDialog panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        CryptoOperationDialog.callOnSecondaryAction(this.panel, actionEvent);
    }
}
