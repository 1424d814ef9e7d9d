package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the close button's click to its report dialog (030's TextDialog, 031's InfoDialog). */
class CloseButtonListener implements ActionListener {

    private final ActionListener target;

    CloseButtonListener(TextDialog owner) {
        // Each constructor fixes its dialog's close handler in a lambda, so one class serves both
        // dialogs.
        target = evt -> TextDialog.dispatchOnClose(owner, evt);
    }

    CloseButtonListener(InfoDialog owner) {
        target = evt -> InfoDialog.handleClose(owner, evt);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the click unchanged to whichever handler the constructor chose.
        target.actionPerformed(evt);
    }
}
