package pl.com.galmelix.crypto.library.gui.signing;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Drops the always-on-top flag once the window has been opened (in no part under this name; written after
 * 021's {@code dialogs.ListWindowListener}, which its twin dialog registers at the same place).
 */
class KeyListWindowListener extends WindowAdapter {

    final KeyListDialog owner;

    KeyListWindowListener(KeyListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        Window dialog = e.getWindow();
        // Cleared after the first opening, so the dialog starts in front of other windows and can
        // be covered afterwards.
        dialog.setAlwaysOnTop(false);
    }
}
