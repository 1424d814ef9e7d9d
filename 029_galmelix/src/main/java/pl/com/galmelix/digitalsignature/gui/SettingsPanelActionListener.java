package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsPanelActionListener implements ActionListener {

     final SettingsPanel panel;

    SettingsPanelActionListener(SettingsPanel aOuter) {
        panel = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        SettingsPanel.handleAction(panel, aE);
    }
}
