/*
 * Stores every published record, unfiltered, in a synchronized in-memory list. close empties the
 * list, and flush always throws.
 */
package pl.com.galmelix.logging.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RecordListHandler extends Handler {

	private static final String flushMessage = unmask("");

	/**
	 * getRecords returns this live list, so callers that iterate it must synchronize on it, as
	 * Collections.synchronizedList requires.
	 */
	private List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());

	public RecordListHandler() {
	}

	@Override
	public void publish(LogRecord record) {
		records.add(record);
	}

	@Override
	public void flush() {
		throw new UnsupportedOperationException(flushMessage);
	}

	@Override
	public void close() throws SecurityException {
		records.clear();
	}

	public List<LogRecord> getRecords() {
		return records;
	}

	/**
	 * XORs each char with 3 ^ key, where the key cycles through seven values.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 37;
				break;
			case 1:
				mask = 47;
				break;
			case 2:
				mask = 96;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 12;
				break;
			case 5:
				mask = 113;
				break;
			default:
				mask = 30;
				break;
			}
			chars[i] = (char) (chars[i] ^ (3 ^ mask));
		}
		return new String(chars).intern();
	}

}
