package pl.com.galmelix.log.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.xml.NodeHolder;

public class LogFilter implements Filter {
    private LogConfig config;

    public LogFilter(final LogConfig filter) {
        config = filter;
        if (NodeHolder.getInstances() == null)
            LogConfig.setFlag("");
    }

    @Override
    public boolean isLoggable(final LogRecord record) {
        final String flag = LogConfig.getFlag();
        final boolean loggable = AllowedEvents.events.contains(LogEvent.forName((String) record.getParameters()[0]));
        if (flag != null)
            NodeHolder.setInstances(new NodeHolder[4]);
        return loggable;
    }
}
