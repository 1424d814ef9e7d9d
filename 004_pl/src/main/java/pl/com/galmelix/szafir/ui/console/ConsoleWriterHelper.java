package pl.com.galmelix.szafir.ui.console;

import java.util.logging.Logger;

/**
 * The console the application writes to: the main window's, once it is shown; before that the
 * messages go to the log.
 */
public final class ConsoleWriterHelper {

    /**
     * Logs at INFO until setInstance installs another writer.
     */
    private static IConsoleWriter instance = new IConsoleWriter() {
        @Override
        public void write(String message) {
            Logger.getLogger(ConsoleWriterHelper.class.getName()).info(message);
        }
    };

    private ConsoleWriterHelper() {
    }

    public static IConsoleWriter getInstance() {
        return instance;
    }

    public static void setInstance(IConsoleWriter consoleWriter) {
        // Only later getInstance calls see the new writer; writers already fetched keep the old
        // one.
        instance = consoleWriter;
    }
}
