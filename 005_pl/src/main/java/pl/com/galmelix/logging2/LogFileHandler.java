package pl.com.galmelix.logging2;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.config.LevelFilter;
import pl.com.galmelix.logging.config.LogConfig;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements FilterProvider {
	private LogConfig source;

	public LogFileHandler(String pattern, boolean append, LogConfig source)
			throws IOException, SecurityException {
		super(pattern, append);

		int[] checkState = RemoteLogHandler.getCheckState();

		this.source = source;

		setFilter(new LevelFilter(source));

		if (XmlNodeBase.getContext() == null) {
			RemoteLogHandler.setCheckState(new int[1]);
		}

	}

	@Override
	public LogConfig getLogConfig() {
		return source;
	}

}
