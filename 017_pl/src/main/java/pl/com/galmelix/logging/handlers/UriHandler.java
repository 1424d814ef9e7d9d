package pl.com.galmelix.logging.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logfilter.CategoryFilter;
import pl.com.galmelix.logfilter.LogSettings;

/**
 * Sends each record that the settings let through to the log server: the formatted (URL-encoded)
 * record is appended to the server's URI and requested.
 */
public class UriHandler extends Handler implements BaseHandler {

    private final URI uri;

    public UriHandler(URI uri, LogSettings settings) {
        this.uri = uri;
        setFilter(new CategoryFilter(settings));
    }

    @Override
    public Object getKey() {
        return uri;
    }

    @Override
    public void publish(LogRecord record) {
        // publish gets every record; this applies the level and the category filter.
        if (!isLoggable(record)) {
            return;
        }
        try {
            // The formatted text is appended as is, so it must already be URL-encoded (as
            // UriFormatter's is) and the URI must end where it belongs; a formatter must be set.
            URLConnection connection = new URL(uri.toString() + getFormatter().format(record)).openConnection();
            // Ten seconds to connect and ten per read, so an unreachable server holds up a record
            // no longer than that.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Opening the input stream sends the request; the answer is read to its end and
            // dropped.
            try (InputStream in = connection.getInputStream()) {
                while (in.read() >= 0) {
                    // the server's answer is not used
                }
            }
        } catch (IOException e) {
            // A failed send goes to the error manager instead of throwing into the code that
            // logged.
            reportError(uri.toString(), e, java.util.logging.ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
