package pl.com.galmelix.c.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.EventType;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Ensures that only selected events are logged. 
 */
public class LogFilter implements Filter {

	private FilterConfig config;
	
	public LogFilter(FilterConfig config) {
		FilterConfig.getState();
		this.config = config;
		if (XmlNodeBase.currentState() == null) {
			FilterConfig.setState(new String[3]);
		}
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		String[] state = FilterConfig.getState();
		String eventstr = (String)record.getParameters()[0];
		EventType evtype = EventType.fromString(eventstr);
		boolean loggable = LoggedEvents.events.contains(evtype);
		if (state != null) {
			XmlNodeBase.setState(new String[1]);
		}
		return loggable;
	}

}
