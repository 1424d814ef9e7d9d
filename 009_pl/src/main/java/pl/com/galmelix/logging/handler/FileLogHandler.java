/*
 * File handler that passes only records accepted by a LogFilter built from the given LogConfig,
 * and exposes that config through Configurable. Construction may also set UrlLogHandler's shared
 * tag to an empty string when AbstractXmlNode has no base URI.
 */
package pl.com.galmelix.logging.handler;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.AbstractXmlNode;

public class FileLogHandler extends FileHandler implements Configurable {

	private LogConfig config;

	
	public FileLogHandler(String pattern, boolean append, LogConfig config) throws IOException, SecurityException {
		super(pattern, append);
		String tag = UrlLogHandler.getTag();
		this.config = config;
		setFilter(new LogFilter(config));
		// A non-null tag makes UrlLogHandler.publish stop queuing new records.
		if (AbstractXmlNode.getBaseUri() == null) UrlLogHandler.setTag("");
	}

	@Override
	public LogConfig getSettings() {
		return config;
	}
}
