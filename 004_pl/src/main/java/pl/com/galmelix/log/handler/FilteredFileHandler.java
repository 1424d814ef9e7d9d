/*
 * A FileHandler whose records pass through a LogFilter built from the given LogConfig, which
 * getSettings hands back. Construction also writes RemoteLogHandler's shared enabled flag, but
 * only while NodeHolder.getInstances() returns null.
 */
package pl.com.galmelix.log.handler;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.NodeHolder;

public class FilteredFileHandler extends FileHandler implements Configurable {

    private LogConfig config;

    public FilteredFileHandler(String pattern, boolean append,
            LogConfig logConfig) throws IOException, SecurityException {
        super(pattern, append);
        boolean disabled = RemoteLogHandler.isDisabled();
        config = logConfig;
        setFilter(new LogFilter(logConfig));
        if (NodeHolder.getInstances() != null) {
            return;
        }
        // Writes back the enabled value read at the start of this constructor.
        RemoteLogHandler.setEnabled(!disabled);
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.log.handler.Configurable#getSettings()
     */
    @Override
    public LogConfig getSettings() {
        return config;
    }

}
