package pl.gov.zendetor.giif.signencrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;
import pl.gov.zendetor.giif.signencrypt.gui.MainDashboard;

class MainTest {

    // the command line's signEncrypt: files and recipient parsed, the CAdES-BES task list built and
    // run through TaskProcessor, which stops where the task-list model's hidden tag names load
    @Test
    void signEncryptCommandRunsToTheTaskListsHiddenTable(@TempDir Path dir) throws Exception {
        Path input = Files.write(dir.resolve("report.txt"), "report".getBytes("UTF-8"));
        // The certificate is copied out of the /GIIF.crt resource. Path.of on its URI needs the
        // resource on disk, not inside a jar.
        Path recipient = Files.write(dir.resolve("recipient.crt"), Files.readAllBytes(
                Path.of(Main.class.getResource("/GIIF.crt").toURI())));
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.TaskList", () -> Main.main(new String[] {
                "signEncrypt", input.toString(), "-o", dir.toString(), "--suffix", ".enc", "-c", recipient.toString()}));
    }

    // with no command the GUI opener shows the main window on the event thread
    @Test
    void noCommandOpensTheMainWindow() throws Exception {
        Main.main(new String[0]);
        // An empty invokeAndWait returns only after earlier queued event-thread work, including
        // showing the window, has run.
        SwingUtilities.invokeAndWait(() -> { });
        Window[] shown = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof MainDashboard && w.isShowing()).toArray(Window[]::new);
        // Only windows still showing count, so a disposed MainDashboard from elsewhere does not
        // count.
        assertEquals(1, shown.length);
        // The window is disposed on the event thread so that no frame is left showing.
        SwingUtilities.invokeAndWait(shown[0]::dispose);
    }
}
