package pl.com.galmelix.digitalsignature.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ProgressDialogTest {

    // the launcher main loads the dialog, whose texts and icon path come from a hidden string table
    @Test
    void mainStopsAtTheDialogsHiddenStringTable() {
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                () -> ProgressDialog.main(new String[0]));
        // This pins the first failure only: an ArrayIndexOutOfBoundsException whose top stack
        // frame is a method named decode.
        assertInstanceOf(ArrayIndexOutOfBoundsException.class, e.getCause());
        assertEquals("decode", e.getCause().getStackTrace()[0].getMethodName());
    }
}
