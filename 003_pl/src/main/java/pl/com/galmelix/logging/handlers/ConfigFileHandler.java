/*
 * A file handler that keeps its LogConfig as its key and passes records through a ConfigFilter
 * built from that config. Its constructor also reads UrlHandler's static nesting and may overwrite
 * it. It does so when XmlNodeHolder.checkGuard returns non-zero, setting nesting to 96 if nesting
 * was 0 and to 1 otherwise.
 */
package pl.com.galmelix.logging.handlers;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filters.ConfigFilter;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ConfigFileHandler extends FileHandler implements BaseHandler {
	private LogConfig config;

	public ConfigFileHandler(String pattern, boolean append, LogConfig config) throws IOException, SecurityException {
		super(pattern, append);
		int i = UrlHandler.probeState();
		this.config = config;
		setFilter(new ConfigFilter(config));
		if (XmlNodeHolder.checkGuard() != 0) { 
			UrlHandler.setNesting(i+1);
		}
	}

	@Override
	public LogConfig getKey() {
		return config;
	}

}
