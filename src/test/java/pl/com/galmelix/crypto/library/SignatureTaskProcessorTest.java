package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

// the window controller as doTaskList makes it (the list itself stops at TaskList's table: TaskProcessorWindowTest)
class SignatureTaskProcessorTest {

    /**
     * Each test builds its own controller from the classpath settings with a 600 by 400 size, so
     * neither test depends on the other.
     */
    private static SignatureTaskProcessor controller() throws Exception {
        return new SignatureTaskProcessor(new String(
                SignatureTaskProcessorTest.class.getResourceAsStream("/settings.xml").readAllBytes(), StandardCharsets.UTF_8),
                new Dimension(600, 400));
    }

    // building the window reads the version and the task tree through helper.Utils, which hides its table
    @Test
    void buildingTheWindowStopsAtTheTreeHelpersHiddenTable() throws Exception {
        SignatureTaskProcessor controller = controller();
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.helper.Utils", () -> controller.createWindow(null));
    }

    // the window's signing-certificate button: 026's chooser over CertificateLoader (the certificate view stops at the same base)
    @Test
    void choosingTheSigningCertificateStopsAtTheDialogBaseHiddenTable() throws Exception {
        SignatureTaskProcessor controller = controller();
        // Only the button's action runs here; the window itself is never built in this test.
        HiddenTable.assertStopsAt("pl.com.galmelix.digitalsignature.dialogs.BaseDialog", controller::chooseSigningCertificate);
    }
}
