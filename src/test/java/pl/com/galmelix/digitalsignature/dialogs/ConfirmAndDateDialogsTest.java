package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SignatureTaskProcessor;

/** 026's yes/no dialog, opened by 034's window controller, and its date/time picker (nothing opens it). */
class ConfirmAndDateDialogsTest {

    // the controller asks before it abandons the rest of the task list
    @Test
    void controllersAbortConfirmationStopsAtTheDialogBaseHiddenTable() throws Exception {
        // The controller is built outside the check, so its construction must succeed.
        SignatureTaskProcessor controller = new SignatureTaskProcessor("<Settings/>", null);
        assertStopsAt(BaseDialog.class.getName(), controller::confirmAbort);
    }

    @Test
    void dateEntryStopsAtTheDialogBaseHiddenTable() {
        // The stop is in BaseDialog, the superclass, which initialises before DateTimeDialog.
        assertStopsAt(BaseDialog.class.getName(), () -> new DateTimeDialog((JDialog) null, true,
                DateTimeDialog.MODE_DATE_TIME));
    }
}
