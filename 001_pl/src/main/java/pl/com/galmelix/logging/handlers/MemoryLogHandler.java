/*
 * Keeps every published record in memory, in arrival order, in a synchronized list. Records can be
 * read back through getRecords and are dropped by close.
 */
package pl.com.galmelix.logging.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Obsluga dziennika wewnatrz pamieci
 * 
 */
public class MemoryLogHandler extends Handler {
	/**
	 * The list is wrapped so that publish and close can run from several threads without
	 * corrupting it.
	 */
	private List<LogRecord> records = Collections
			.synchronizedList(new ArrayList<LogRecord>());
	private static final String unsupportedMessage = "".
																		intern();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#close()
	 */
	@Override
	public void close() throws SecurityException {
		records.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#flush()
	 */
	@Override
	public void flush() {
		// Calling flush always throws UnsupportedOperationException.
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	/**
	 * Zwraca zapisane wpisy dziennika
	 * 
	 * @return
	 */
	public List<LogRecord> getRecords() {
		// This returns the live list, not a copy, so callers that iterate over it must synchronize
		// on it themselves.
		return records;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	@Override
	public void publish(LogRecord record) {
		// Every record is stored, because publish skips the filter and level check.
		records.add(record);
	}

}
