/*
 * FileHandler whose records must pass a LogFilter built from the given LogConfig, which
 * getSettings returns for the Configurable contract.
 */
package pl.com.galmelix.log.handlers;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements Configurable {

	private LogConfig logConfig;
	
	public LogFileHandler(String pattern, boolean append, LogConfig logConfig) throws IOException, SecurityException {
		super(pattern, append);
		
		String[] oldSettings = UrlLogHandler.getSwitch();
		this.logConfig = logConfig;
		this.setFilter(new LogFilter(logConfig));
		
        // With no XmlNodeBase context, the shared UrlLogHandler switch becomes a non-null
        // one-element array, so every UrlLogHandler queues filtered records and drains its whole
        // queue on each send.
        if (XmlNodeBase.getContext() == null) {
            UrlLogHandler.setSwitch(new String[1]);
        }

	}
	
	@Override
	public LogConfig getSettings() {
		return logConfig;
	}

}
