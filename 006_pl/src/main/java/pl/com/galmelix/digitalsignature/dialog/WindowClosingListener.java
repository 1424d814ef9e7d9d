package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// as the selection dialog's other version (021's DialogWindowListener): the keys are read once the window is open,
// closing it is a cancel
class WindowClosingListener extends WindowAdapter {

    final KeySelectionDialog owner;

    WindowClosingListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent event) {
        // Key reading starts only once the window has opened, not when it is built.
        KeySelectionDialog.handleWindowOpened(owner, event);
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // Only marks the selection cancelled. This listener does not close or dispose the window.
        KeySelectionDialog.setCancelled(owner, true);
    }
}
