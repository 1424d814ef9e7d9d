/*
 * Window listener that, when the OperationDialog opens, turns off always-on-top on the dialog's
 * parent, which it casts to Frame.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class WindowOpenListener extends WindowAdapter {

    final OperationDialog dialog;

    WindowOpenListener(final OperationDialog operationDialog) {
        super();
        this.dialog = operationDialog;
    }     

    public void windowOpened(final WindowEvent windowEvent) {
        final BaseDialog[] dialogs = CryptoBaseDialog.getProviders();
        Container parent;
        // The condition holds when getProviders returns non-null, or else when the dialog has a
        // parent; in both cases the parent is cast to Frame.
        if (dialogs != null || ((parent = this.dialog.getParent()) != null)) {
            ((java.awt.Frame) this.dialog.getParent()).setAlwaysOnTop(false);
        }
    }

}
