package pl.com.galmelix.log.handlers;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.log.config.LogConfig;
import pl.com.galmelix.log.config.LogContextFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements AppHandler {

	private LogConfig logConfig;
	
	public LogFileHandler(String pattern, boolean append, LogConfig logConfig) throws IOException, SecurityException {
		super(pattern, append);
		
		String[] oldSettings = UrlLogHandler.getSettings();
		this.logConfig = logConfig;
		this.setFilter(new LogContextFilter(logConfig));
		
        if (XmlNodeBase.getContext() == null) {
            UrlLogHandler.setSettings(new String[1]);
        }

	}
	
	@Override
	public LogConfig getLogConfig() {
		return logConfig;
	}

}
