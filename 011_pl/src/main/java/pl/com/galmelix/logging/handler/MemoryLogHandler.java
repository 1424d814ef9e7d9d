/*
 * Keeps every published record in memory, with no level or filter check, until close clears the
 * list.
 */
package pl.com.galmelix.logging.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MemoryLogHandler extends Handler {
	/**
	 * A synchronized list, so single add and clear calls from threads are safe, but callers who
	 * iterate over getRecords must synchronize on the list themselves.
	 */
	private List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());
	private static final String message = decode("");

	// Strings are stored XOR-encoded; each character is restored with a rotating key.
	private static String decode(String encoded) {
		int[] table = { 96, 12, 110, 4, 27, 92, 3 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (117 ^ table[i % 7]));
		}
		return new String(chars).intern();
	}

	@Override
	public void publish(LogRecord log) {
		records.add(log);

	}

	@Override
	public void flush() {
		// Always throws, so a logger that flushes its handlers must not have this one attached.
		throw new UnsupportedOperationException(message);
		
	}

	@Override
	public void close() throws SecurityException {
		records.clear();
		
	}

	public List<LogRecord> getRecords() {
		// The live list is returned, so later publishes and close are visible to the caller.
		return this.records;
	}
	

}
