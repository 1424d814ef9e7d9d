/*
 * Hands each action event, together with the DateTimeDialog kept in panel, to the static
 * DateTimeDialog.notifyOkClicked, and holds no other state.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.DateTimeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsPanelActionListener implements ActionListener {

     final DateTimeDialog panel;

    SettingsPanelActionListener(DateTimeDialog aOuter) {
        panel = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        DateTimeDialog.notifyOkClicked(panel, aE);
    }
}
