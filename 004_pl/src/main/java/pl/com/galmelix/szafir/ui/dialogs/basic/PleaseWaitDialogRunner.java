package pl.com.galmelix.szafir.ui.dialogs.basic;

/**
 * Queued on the event thread while tasks run. The task manager uses it only to wait its turn
 * there (its window, title and message are not used), so running it does nothing.
 */
public class PleaseWaitDialogRunner implements Runnable {

    /**
     * Both arguments are dropped.
     */
    public PleaseWaitDialogRunner(String title, String message) {
    }

    @Override
    public void run() {
    }
}
