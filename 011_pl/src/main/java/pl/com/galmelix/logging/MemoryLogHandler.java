/*
 * Keeps every published log record in memory, in a synchronized list that callers read through
 * getRecords. It does not check the handler's level or filter before storing a record. close
 * empties the list, and flush always throws UnsupportedOperationException with a message decoded
 * at class load.
 */
package pl.com.galmelix.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MemoryLogHandler extends Handler
{
	private List<LogRecord> records = Collections
			.synchronizedList(new ArrayList<LogRecord>());
	
	private static final String flushMessage;

	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 28;
					break;
			}
			chars[i] = (char) (chars[i] ^ (115 ^ mask));
		}
		flushMessage = new String(chars).intern();
	}

	@Override
	public void publish(LogRecord record)
	{
		records.add(record);
	}

	@Override
	public void flush()
	{
		throw new UnsupportedOperationException(flushMessage);
	}

	@Override
	public void close() throws SecurityException
	{
		records.clear();
	}

	public List<LogRecord> getRecords()
	{
		// Returns the live list, not a copy. Code that iterates it while records are still being
		// published must lock on the list itself, as Collections.synchronizedList requires.
		return records;
	}
}
