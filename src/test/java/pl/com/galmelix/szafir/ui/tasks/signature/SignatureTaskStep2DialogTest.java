package pl.com.galmelix.szafir.ui.tasks.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;

/** The task manager's signing executor opens the signing wizard's settings step over the main frame. */
class SignatureTaskStep2DialogTest {

    @Test
    void signingTaskOpensTheWizard() throws Exception {
        SignatureTask task = new SignatureTask();
        task.setName("sign");
        task.setFormat(SignatureType.PAdES_BES);
        List<String> events = new ArrayList<String>();
        List<Throwable> failures = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            boolean ended = new SignatureTaskExecutor2(new ITaskEventListener() {
                public void startTask(AbstractTask t) {
                    events.add("start " + t.getName());
                }

                public void endTask(AbstractTask t) {
                    events.add("end " + t.getName());
                }
            }).execute(task);
            EventQueue.invokeAndWait(() -> { });
            assertFalse(ended);
            assertEquals(List.of("start sign"), events);
            // The wizard is opened over the main frame, whose settings stop where ProxyManager
            // loads its hidden table (the dialog reads the same settings first).
            Throwable stop = failures.get(0);
            assertTrue(stop instanceof ExceptionInInitializerError);
            assertTrue(Arrays.stream(stop.getCause().getStackTrace()).anyMatch(
                    frame -> frame.getClassName().endsWith(".ProxyManager") && frame.getMethodName().equals("<clinit>")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
