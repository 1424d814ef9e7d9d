package pl.com.galmelix.digitalsignature.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

class MessageDialog2Test {

    // the report dialog (close button joined to MessageDialog2ActionListener) loads the dialog base,
    // whose texts come from a hidden string table
    @Test
    void reportDialogStopsAtTheDialogBaseStringTable() {
        // This expects the first failure only: if BaseDialog had already failed in this JVM, the
        // error would be NoClassDefFoundError.
        Throwable e = assertThrows(ExceptionInInitializerError.class,
                () -> new MessageDialog2((JDialog) null, true, "report")).getCause();
        // Unlike the shared check, this pins the exact cause type.
        assertEquals(StringIndexOutOfBoundsException.class, e.getClass());
        assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(
                s -> s.getClassName().equals(BaseDialog.class.getName()) && s.getMethodName().equals("<clinit>")));
    }
}
