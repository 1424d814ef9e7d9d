package pl.com.galmelix.szafir.ui.console;

/** The application's console: the messages of the tasks and the updater, one a line. */
public interface IConsoleWriter {

    /**
     * Called once per message; the default writer logs each at INFO.
     */
    void write(String message);
}
