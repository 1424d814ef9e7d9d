package pl.com.galmelix.crypto.library.gui.dialogs;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Drops the always-on-top flag once the window has been opened.
 */
class ListWindowListener extends WindowAdapter {

    final FileListDialog owner;

    ListWindowListener(FileListDialog owner1) {
        this.owner = owner1;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        Window dialog = e.getWindow();
        dialog.setAlwaysOnTop(false);
    }
}
