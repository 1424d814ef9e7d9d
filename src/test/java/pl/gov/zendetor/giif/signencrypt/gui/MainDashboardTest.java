package pl.gov.zendetor.giif.signencrypt.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainDashboardTest {

    // the window's job: the button opens the sign dialog, source and destination are typed in, OK
    // starts sign-and-encrypt on a worker thread, which stops where the task-list model's hidden tag
    // names load
    @Test
    void signButtonRunsSignEncryptFromTheDialog(@TempDir Path dir) throws Exception {
        Path input = Files.write(dir.resolve("report.txt"), "report".getBytes("UTF-8"));
        CompletableFuture<Throwable> failure = new CompletableFuture<>();
        // The failure happens on a worker thread with no caller to receive it, so the default
        // handler captures it. The old handler is restored in finally.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure.complete(e));
        try {
            MainDashboard[] frame = new MainDashboard[1];
            // The frame is built on the event thread, and the one-element array carries it out of
            // the lambda.
            SwingUtilities.invokeAndWait(() -> frame[0] = new MainDashboard());
            JButton sign = find(frame[0].getContentPane(), JButton.class);
            // invokeLater keeps the test thread free while the click's dialog is open.
            SwingUtilities.invokeLater(sign::doClick);
            JDialog dialog = waitForDialog();
            SwingUtilities.invokeAndWait(() -> {
                SignDialog panel = find(dialog.getContentPane(), SignDialog.class);
                panel.sourceTxt.setText(input.toString());
                panel.destinationTxt.setText(dir.resolve("report" + SignDialog.ENCRYPTED_FILE_SUFFIX).toString());
                // Setting the option pane's value to OK closes the dialog as if OK had been
                // pressed.
                find(dialog.getContentPane(), JOptionPane.class).setValue(JOptionPane.OK_OPTION);
            });
            // This waits at most 60 s for the worker's uncaught error; a timeout fails the test.
            Throwable e = failure.get(60, TimeUnit.SECONDS);
            // A static initialiser that throws surfaces as ExceptionInInitializerError, and its
            // cause's stack must pass through TaskList.
            assertTrue(e instanceof ExceptionInInitializerError && Arrays.stream(e.getCause().getStackTrace())
                    .anyMatch(f -> f.getClassName().equals("pl.com.galmelix.xml.tasks.TaskList")), e::toString);
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    /**
     * Polls every 50 ms, 200 times, for about 10 s, and returns the first JDialog that is showing,
     * so no other dialog may be open.
     */
    private static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the sign dialog did not open");
    }

    /**
     * Depth-first search in component order. It returns the first match, or null when there is
     * none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
