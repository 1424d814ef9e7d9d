package pl.com.galmelix.digitalsignature.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanelChangeListener implements ChangeListener {

     final SettingsPanel panel;

    SettingsPanelChangeListener(SettingsPanel aOuter) {
        panel = aOuter;
    }

    @Override
    public void stateChanged(ChangeEvent aE) {
        SettingsPanel.handleChange(panel, aE);
    }
}
