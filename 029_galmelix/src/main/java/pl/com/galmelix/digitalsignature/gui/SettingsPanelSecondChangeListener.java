package pl.com.galmelix.digitalsignature.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanelSecondChangeListener implements ChangeListener {

     final SettingsPanel panel;

    SettingsPanelSecondChangeListener(SettingsPanel aOuter) {
        panel = aOuter;
    }

    @Override
    public void stateChanged(ChangeEvent aE) {
        SettingsPanel.handleChange(panel, aE);
    }
}
