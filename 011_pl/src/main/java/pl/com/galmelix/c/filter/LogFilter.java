package pl.com.galmelix.c.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.NodeHolder;

/**
 * Ensures that only selected events are logged. The built {@code logging.filter.LogFilter} under another name; its
 * config and switches are those of 004's copy ({@code log.filter.LogFilter}): {@link LogConfig}, {@link LogEvent#guard}
 * and {@link NodeHolder}'s instances (set when it loads: the ordinary path).
 */
public class LogFilter implements Filter {

	private LogConfig config;
	
	public LogFilter(LogConfig config) {
		this.config = config;
		if (NodeHolder.getInstances() == null) {
			LogEvent.guard = true;
		}
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		boolean state = LogEvent.guard;
		String eventstr = (String)record.getParameters()[0];
		LogEvent evtype = LogEvent.fromCode(eventstr);
		boolean loggable = LoggedEvents.events.contains(evtype);
		if (state) {
			NodeHolder.setInstances(new NodeHolder[1]);
		}
		return loggable;
	}

}
