/*
 * When its CryptoDialog opens, this listener turns off always-on-top for the dialog's parent,
 * casting that parent to Frame.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OnTopResetListener extends WindowAdapter {
    private static int[] flags;
    final CryptoDialog dialog;

    OnTopResetListener(CryptoDialog g) {
        super();
        dialog = g;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        int[] flags = OnTopResetListener.flags;
        Container owner = dialog.getParent();
        // A null parent ends the call before the cast only when the static flags array is
        // non-null.
        if (flags != null) {
            if (owner == null) {
                return;
            }
            owner = dialog.getParent();
        }
        ((java.awt.Frame) owner).setAlwaysOnTop(false);
    }
}
