/*
 * A java.util.logging file handler that passes records through a LogFilter built from the given
 * LogConfig and returns that config through LogFilterSource. When XmlNodeBase holds no strings,
 * the constructor also sets HttpLogHandler's shared array to a new two-element array.
 */
package pl.com.galmelix.logging;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class FilteredFileHandler extends FileHandler implements
		LogFilterSource
{
	private LogConfig filter;

	public FilteredFileHandler(String pattern, boolean append,
			LogConfig filter) throws IOException, SecurityException
	{
		super(pattern, append);
		this.filter = filter;
		setFilter(new LogFilter(filter));
		if (XmlNodeBase.getStrings() == null)
			HttpLogHandler.setSharedArgs(
					new String[2]);
	}

	@Override
	public LogConfig getLogFilter()
	{
		return filter;
	}
}
