/*
 * Keeps every published record in memory, in arrival order, until close. The list is synchronized
 * so publish can run from several threads. getRecords hands out that live list rather than a copy,
 * so callers see later additions and must synchronize on it while iterating.
 */
package pl.com.galmelix.logging.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MemoryLogHandler extends Handler 
{
	private List<LogRecord> records = Collections.synchronizedList(new ArrayList<LogRecord>());

	@Override
	public void publish(LogRecord record) 
	{
		// No filter or level check is done here, so every record passed in is kept.
		records.add(record);
	}

	@Override
	public void flush() 
	{
	      // Always throws, so any code that flushes all handlers gets an exception from this one.
	      throw new UnsupportedOperationException(unsupportedMessage);
	}

	@Override
	public void close() throws SecurityException 
	{
		// Only empties the list; publish keeps adding records after close.
		records.clear();
	}
	
	public List<LogRecord> getRecords()
	{
		return records;
	}
	private final static String unsupportedMessage;

	// Decodes the obfuscated message text with key 99
	static
	{
		char[] chars = "".toCharArray();
		int j = 0;
		do
		{
			int k;
			switch (j % 7)
			{
				case 0: k = 91; break;
				case 1: k = 51; break;
				case 2: k = 14; break;
				case 3: k = 110; break;
				case 4: k = 74; break;
				case 5: k = 121; break;
				default: k = 4; break;
			}
			chars[j] ^= (char) (99 ^ k);
			j++;
		}
		while (j < chars.length);
		unsupportedMessage = new String(chars).intern();
	}
}
