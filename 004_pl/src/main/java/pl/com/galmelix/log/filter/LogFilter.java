/*
 * Keeps a log record only if the event code in its first parameter maps to an event in the shared
 * logged-events set.
 */
package pl.com.galmelix.log.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.c.filter.LoggedEvents;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.NodeHolder;

public class LogFilter implements Filter {
    private LogConfig config;

    public LogFilter(final LogConfig filter) {
        config = filter;
        if (NodeHolder.getInstances() == null)
            LogEvent.guard = true;
    }

    @Override
    public boolean isLoggable(final LogRecord record) {
        final String flag = LogEvent.guard ? "" : null;
        // A record with no parameters, or whose first parameter is not a String, makes this throw.
        final boolean loggable = LoggedEvents.events.contains(LogEvent.fromCode((String) record.getParameters()[0]));
        if (flag != null)
            NodeHolder.setInstances(new NodeHolder[4]);
        return loggable;
    }
}
