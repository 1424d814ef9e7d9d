/*
 * Accepts a log record only when the event code in its first parameter maps, via
 * LogEvent.fromCode, to an event contained in LoggedEvents.events.
 */
package pl.com.galmelix.logging.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.c.filter.LoggedEvents;
import pl.com.galmelix.logging.LogEvent;

public class LogFilter implements Filter {

    private LogConfig config;

    public LogFilter(LogConfig loggerConfig) {
        this.config = loggerConfig;
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        return LoggedEvents.events.contains(LogEvent.fromCode((String) record.getParameters()[0]));
    }
}
