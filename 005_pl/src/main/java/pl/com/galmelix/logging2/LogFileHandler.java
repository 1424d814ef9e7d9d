/*
 * FileHandler whose records pass through a LogFilter built from a LogConfig, and which returns
 * that config from getLogFilter.
 */
package pl.com.galmelix.logging2;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.LogFilterSource;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements LogFilterSource {
	private LogConfig source;

	public LogFileHandler(String pattern, boolean append, LogConfig source)
			throws IOException, SecurityException {
		super(pattern, append);

		int[] checkState = RemoteLogHandler.getCheckState();

		this.source = source;

		setFilter(new LogFilter(source));

		// When XmlNodeBase has no context, RemoteLogHandler's static state is set to a non-null
		// array. This switches every RemoteLogHandler to queueing filtered records and sending its
		// whole queue.
		if (XmlNodeBase.getContext() == null) {
			RemoteLogHandler.setCheckState(new int[1]);
		}

	}

	@Override
	public LogConfig getLogFilter() {
		return source;
	}

}
