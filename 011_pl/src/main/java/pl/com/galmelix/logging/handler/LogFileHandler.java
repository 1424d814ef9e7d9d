/*
 * A file-backed log handler that filters through LogFilter and exposes its LogConfig. Building one
 * can change HttpLogHandler's shared state.
 */
package pl.com.galmelix.logging.handler;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements Configurable {
	private LogConfig settings;
	
	
	public LogFileHandler(String pattern, boolean append, LogConfig settings) throws IOException, SecurityException {
		super(pattern, append);
		
		int state = HttpLogHandler.checkState();
		
		this.settings = settings;
		
		setFilter(new LogFilter(settings));
		if (XmlNodeBase.getRegistry()==null) {
			
			// When the state starts at zero, checkState gives 71, so the state becomes 72 and
			// HttpLogHandler stops queuing and filtering.
			HttpLogHandler.setState(++state);
		}
	}

	@Override
	public LogConfig getSettings() {
		return settings;
	}
	

}
