/*
 * Passes a log record only when its first parameter, read as a code through LogEvent.fromCode, is
 * in the enabled set of the given LogSettings.
 */
package pl.com.galmelix.logfilter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.LogEvent;

public class CategoryFilter implements Filter {
	private LogSettings outer;
	public CategoryFilter(LogSettings outer) {
		this.outer = outer;
	}
	
	@Override
	public boolean isLoggable(LogRecord record) {
		// The record must carry a parameter array whose first element is a String; otherwise this
		// line throws instead of returning false.
		return outer.enabled.contains(LogEvent.fromCode((String) record.getParameters()[0]));
	}
}
