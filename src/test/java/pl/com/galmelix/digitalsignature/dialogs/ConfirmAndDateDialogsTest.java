package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** 026's yes/no dialog (as 032-034 open it) and date/time picker. */
class ConfirmAndDateDialogsTest {

    @Test
    void confirmationStopsAtTheDialogBaseHiddenTable() {
        assertStopsAt(BaseDialog.class.getName(), () -> new ConfirmDialog((JDialog) null, true, "Overwrite",
                "The file exists.", "Yes", "No", true).isConfirmed());
    }

    @Test
    void dateEntryStopsAtTheDialogBaseHiddenTable() {
        assertStopsAt(BaseDialog.class.getName(), () -> new DateTimeDialog((JDialog) null, true,
                DateTimeDialog.MODE_DATE_TIME));
    }
}
