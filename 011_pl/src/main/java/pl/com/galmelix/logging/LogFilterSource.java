/*
 * Implemented by handlers that can report the LogConfig their record filter was built from.
 */
package pl.com.galmelix.logging;

import pl.com.galmelix.logging.filter.LogConfig;

public abstract interface LogFilterSource
{
	public abstract LogConfig getLogFilter();
}
