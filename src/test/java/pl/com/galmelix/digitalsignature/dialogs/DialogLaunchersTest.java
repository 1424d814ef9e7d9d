package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class DialogLaunchersTest {

    // the PIN dialog the key's password handler opens: its dialog base loads its texts from a hidden table first
    @Test
    void pinDialogStopsAtItsBasesHiddenStringTable() {
        // Apart from the labels, the arguments are null or false. The base fails before any of
        // them is used.
        assertStopsAt(BaseDialog.class.getName(),
                () -> new PinDialog(null, true, "PIN", "OK", "Cancel", null, false, false));
    }

    // 020's certificate and agreement dialog: its test main opens it through its launcher; it lays out its texts from a hidden table
    @Test
    void certificateDialogMainStopsAtItsHiddenStringTable() {
        // The stop is expected in CertificateDialog2 itself, since calling its main starts its
        // initialisation.
        assertStopsAt(CertificateDialog2.class.getName(), () -> CertificateDialog2.main(new String[0]));
    }

    // 021's certificate and licence dialog (CertificateDialog2 under another name): its test main loads it; its texts are hidden
    @Test
    void certificateInfoDialogMainStopsAtItsHiddenStringTable() {
        assertStopsAt(CertificateInfoDialog.class.getName(), () -> CertificateInfoDialog.main(new String[0]));
    }

    // the test mains of the progress dialog (021) and the busy dialog (023) load their dialogs, whose icon path and texts are hidden
    @Test
    void launcherMainsStopAtTheirDialogsHiddenStringTables() {
        // Two launchers in one test. Each class initialises on its own, so both checks run.
        assertStopsAt(ProgressDialog2.class.getName(), () -> ProgressDialog2.main(new String[0]));
        assertStopsAt(BusyDialog.class.getName(), () -> BusyDialog.main(new String[0]));
    }
}
