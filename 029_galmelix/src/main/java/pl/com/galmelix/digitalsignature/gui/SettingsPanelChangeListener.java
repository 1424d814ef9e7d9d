/*
 * Passes every change event, with its DateTimeDialog, to DateTimeDialog.notifyMonthOrYearChanged;
 * SettingsPanelSecondChangeListener does the same, so either source reaches one handler.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.DateTimeDialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanelChangeListener implements ChangeListener {

     final DateTimeDialog panel;

    SettingsPanelChangeListener(DateTimeDialog aOuter) {
        panel = aOuter;
    }

    @Override
    public void stateChanged(ChangeEvent aE) {
        DateTimeDialog.notifyMonthOrYearChanged(panel, aE);
    }
}
