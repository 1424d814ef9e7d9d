/*
 * Keeps every published log record in memory, without checking level or filter, until close
 * empties the list.
 */
package pl.com.galmelix.logging2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RecordListHandler extends Handler {
	/**
	 * Each call on the list is synchronized, but callers that iterate the live list from
	 * getRecords must lock it themselves.
	 */
	private List<LogRecord> records = Collections
			.synchronizedList(new ArrayList<LogRecord>());

	private static final String unsupportedMessage = "".intern();

	@Override
	public void publish(LogRecord record) {
		records.add(record);
	}

	@Override
	public void flush() {
		// Flushing is not supported, so any caller that flushes this handler gets an exception.
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	@Override
	public void close() throws SecurityException {
		records.clear();
	}

	public List<LogRecord> getRecords() {
		return records;
	}

}
