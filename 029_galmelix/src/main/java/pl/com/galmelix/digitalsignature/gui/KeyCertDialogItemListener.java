/*
 * Sends every item event, whether selection or deselection, with its PinDialog to
 * PinDialog.dispatchOptionToggled, so both state changes reach one method.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.PinDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeyCertDialogItemListener implements ItemListener {

     final PinDialog dialog;

    KeyCertDialogItemListener(PinDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void itemStateChanged(ItemEvent aE) {
        PinDialog.dispatchOptionToggled(dialog, aE);
    }
}
