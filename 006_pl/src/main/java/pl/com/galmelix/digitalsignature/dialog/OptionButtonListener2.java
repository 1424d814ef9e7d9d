package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionButtonListener2 implements ActionListener {

    final KeySelectionDialog owner;

    OptionButtonListener2(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Hands the options click to the dialog's static handler.
        KeySelectionDialog.handleOptions(owner, event);
    }
}
