package pl.com.galmelix.szafir.ui.dialogs.basic;

/** Makes the runners that show the plain dialogs from the event thread. */
public final class BasicDialogRunnerFactory {

    private BasicDialogRunnerFactory() {
    }

    public static PleaseWaitDialogRunner getPleaseWaitDialogRunner(String title, String message) {
        // A new runner on each call; it ignores both arguments.
        return new PleaseWaitDialogRunner(title, message);
    }
}
