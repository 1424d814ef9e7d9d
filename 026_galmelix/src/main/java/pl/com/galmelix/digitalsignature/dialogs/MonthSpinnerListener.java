package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Passes the change to DateTimeDialog. */
class MonthSpinnerListener implements ChangeListener {

    private final DateTimeDialog owner;

    MonthSpinnerListener(DateTimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        DateTimeDialog.notifyMonthOrYearChanged(owner, evt);
    }
}
