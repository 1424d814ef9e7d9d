/*
 * Filters java.util.logging records by level name against a set of enabled levels, where an empty
 * set passes everything. The static state array is shared by every instance and read by
 * TimestampFormatter, and isLoggable checks level names only while that array is null.
 */
package pl.com.galmelix.util.logging;

import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.ParameterValidator;

public class LevelFilter implements Filter {
	
	/**
	 * Stores level names rather than Level objects, so records match by getName(); enabling a
	 * level twice keeps one entry.
	 */
	private TreeSet<String> levels = new TreeSet<String>();
	
	private static final String tag;

	private static StringUtils[] state = null;

	// decodes the obfuscated string constant
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (93 ^
					((i % 7 == 0) ? 55 :
						(i % 7 == 1) ? 16 :
							(i % 7 == 2) ? 52 :
								(i % 7 == 3) ? 27 :
									(i % 7 == 4) ? 97 :
										(i % 7 == 5) ? 119 :
											112)));
			i++;
		} while (i < chars.length);
		tag = new String(chars).intern();
	}

	public LevelFilter() {
	}

	public LevelFilter(Level level) {
		StringUtils[] state = getState();
		enableLevel(level);
		// Setting the static state changes filtering for all instances and TimestampFormatter
		// output, not just this filter.
		if (StringUtils.getKey() != null)
			setState(new StringUtils[5]);
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		StringUtils[] state = getState();
		// With a non-null state the answer is only whether the set is empty; the record's level is
		// not consulted.
		boolean result = levels.isEmpty();
		if (state == null) {
			// an empty set lets every level through
			if (result)
				return true;
			result = levels.contains(record.getLevel().getName());
		}
		return result;
	}

	public void enableLevel(Level level) {
		ParameterValidator.assertNotNull(tag, level);
		levels.add(level.getName());
	}

	public static void setState(StringUtils[] state) {
		LevelFilter.state = state;
	}

	public static StringUtils[] getState() {
		return state;
	}

}
