/*
 * Handler that keeps every published record in memory, with no level, filter or formatter applied,
 * for reading back through getRecords.
 */
package pl.com.galmelix.log.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RecordCollectingHandler extends Handler {

	private List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());
	
    static private final String message = "".intern();
	
	@Override
	public void publish(LogRecord record) {
		records.add(record);
	}

	@Override
	public void flush() {
        // Flushing always throws, so this handler must not be flushed.
        throw new UnsupportedOperationException(message);
	}

	@Override
	public void close() throws SecurityException {
		// Close only empties the list, and later publishes still add records.
		records.clear();
	}

	/**
	 * Returns the live synchronized list, so iterating it needs a synchronized block on the list.
	 */
	public List<LogRecord> getRecords() {
		return records;
	}

}
