/*
 * Same effect as SettingsPanelChangeListener: each change event and the stored DateTimeDialog go
 * to DateTimeDialog.notifyMonthOrYearChanged, so a second source shares that handler.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.DateTimeDialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanelSecondChangeListener implements ChangeListener {

     final DateTimeDialog panel;

    SettingsPanelSecondChangeListener(DateTimeDialog aOuter) {
        panel = aOuter;
    }

    @Override
    public void stateChanged(ChangeEvent aE) {
        DateTimeDialog.notifyMonthOrYearChanged(panel, aE);
    }
}
