package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the browse click and its event to the dialog's static handler.
 */
class BrowseListener implements ActionListener {

    final AddProviderDialog owner;

    BrowseListener(AddProviderDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        AddProviderDialog.handleBrowse(owner, event);
    }
}
