/*
 * Hands each Swing change event, such as one from a spinner, with its PinDialog to
 * PinDialog.dispatchSpinnerChanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PinSpinnerListener implements ChangeListener {

    final PinDialog owner;

    PinSpinnerListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        PinDialog.dispatchSpinnerChanged(owner, evt);
    }
}
