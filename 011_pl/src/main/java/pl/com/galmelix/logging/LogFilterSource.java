package pl.com.galmelix.logging;

import pl.com.galmelix.c.filter.FilterConfig;

public abstract interface LogFilterSource
{
	public abstract FilterConfig getLogFilter();
}
