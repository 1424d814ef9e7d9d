package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.digitalsignature.HiddenTables.assertStopsAt;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;

/** 030's text report, 031's text report and 031's signed-attributes table. */
class ReportDialogsTest {

    @Test
    void textReportsStopAtTheDialogBaseHiddenTable() {
        // HiddenTables also passes when BaseDialog has already failed earlier in the JVM.
        assertStopsAt(BaseDialog.class.getName(), () -> new TextDialog((JDialog) null, true, "report"));
    }

    @Test
    void signedAttributesStopAtTheDialogBaseHiddenTable() {
        // One attribute row is enough: the base fails before the table is built.
        AttributesWrapper[] attributes = {new AttributesWrapper("signingTime", "2026-12-12", "2026-12-12T12:00:00Z")};
        assertStopsAt(BaseDialog.class.getName(), () -> new AttributesDialog((JDialog) null, true, "Attributes",
                attributes));
    }
}
