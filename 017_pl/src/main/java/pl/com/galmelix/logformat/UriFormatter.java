package pl.com.galmelix.logformat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.LogRecord;

import pl.com.galmelix.logfilter.LogSettings;

/**
 * The line of {@link ContextFormatter}, URL-encoded, for the handler that sends each record to the
 * log server as part of a request URI.
 */
public class UriFormatter extends ContextFormatter {

    public UriFormatter(LogSettings prefixMarker, Map<String, String> map) {
        super(prefixMarker, map);
    }

    @Override
    public String format(LogRecord record) {
        try {
            // Encoded so the line can be appended to a URI: a space becomes '+', other reserved
            // characters %XX.
            return URLEncoder.encode(super.format(record), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
