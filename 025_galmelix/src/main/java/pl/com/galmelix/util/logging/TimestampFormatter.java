/*
 * Formats a log record as one line: a current-time prefix, then parts[2], the trimmed message and
 * parts[1]. The prefix comes from DateTimeHelper using parts[0], or from Date.toGMTString after a
 * failure, and is produced only while LevelFilter's shared state is null.
 */
package pl.com.galmelix.util.logging;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtils;

public class TimestampFormatter extends Formatter {

	/**
	 * Per-instance flag set by the first exception, so later records skip DateTimeHelper and go
	 * straight to the GMT form.
	 */
	private boolean formatFailed = false;

	private static final String parts[];

	// decodes the obfuscated string constants, each segment prefixed by its length
	static {
		String[] values = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 23;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (90 ^
						((j % 7 == 0) ? 119 :
							(j % 7 == 1) ? 83 :
								(j % 7 == 2) ? 66 :
									(j % 7 == 3) ? 85 :
										(j % 7 == 4) ? 49 :
											(j % 7 == 5) ? 63 :
												45)));
				j++;
			} while (j < chars.length);
			values[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= dataLength)
				break;
			segmentLength = data.charAt(position);
		}
		parts = values;
	}

	@Override
	public String format(LogRecord record) {
		String prefix = "";
		StringUtils[] state = LevelFilter.getState();
		if (state == null) {
			try {
				// after a failure the plain GMT form is used
				if (formatFailed)
					prefix = new Date().toGMTString();
				else
					prefix = DateTimeHelper.getCurrentDateTime(parts[0]);
			} catch (Exception e) {
				// Any exception from DateTimeHelper is printed to standard error, and the record
				// still receives a GMT prefix instead of failing.
				e.printStackTrace();
				prefix = new Date().toGMTString();
				formatFailed = true;
			}
		}
		// getMessage() is used without parameter substitution, and trim() strips surrounding
		// whitespace; a null message throws NullPointerException here.
		return prefix + parts[2] + record.getMessage().trim() + parts[1];
	}

}
