package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionButtonListener implements ActionListener {

    final KeySelectionDialog owner;

    OptionButtonListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Marked busy first, so the start handler already runs in the busy state.
        KeySelectionDialog.setBusy(owner, true);
        KeySelectionDialog.handleStart(owner, event);
    }
}
