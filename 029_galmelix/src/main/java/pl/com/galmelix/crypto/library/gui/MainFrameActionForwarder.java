/*
 * Relays each action event to MainFrame.handleAction, together with the frame fixed at
 * construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrameActionForwarder implements ActionListener {
    final MainFrame target;

    MainFrameActionForwarder(final MainFrame aGui) {
        super();

        target = aGui;
    }

    public void actionPerformed(final ActionEvent aae) {
        // Static call, so the frame that should handle the event is passed explicitly.
        MainFrame.handleAction(target, aae);
    }
}
