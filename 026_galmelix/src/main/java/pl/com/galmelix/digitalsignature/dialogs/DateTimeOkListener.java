package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the click to DateTimeDialog. */
class DateTimeOkListener implements ActionListener {

    private final DateTimeDialog owner;

    DateTimeOkListener(DateTimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        DateTimeDialog.notifyOkClicked(owner, evt);
    }
}
