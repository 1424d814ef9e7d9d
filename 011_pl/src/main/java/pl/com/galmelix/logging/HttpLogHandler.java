/*
 * Sends log records to a URL endpoint, queuing accepted records first-in first-out and sending
 * from the head of the queue. Each record is formatted and appended to the endpoint text. The
 * result is opened as a URL connection, and the record is removed only after one response byte is
 * read, so a failed send leaves it queued for the next publish or flush. The static shared array
 * controls the behaviour. While it is null, publish queues loggable records and sendPending drains
 * the whole queue. While it is set, publish queues nothing and sendPending sends at most one
 * record.
 */
package pl.com.galmelix.logging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class HttpLogHandler extends Handler implements
		LogFilterSource
{
	private URI endpoint;
	private LogConfig logFilter;
	/**
	 * Records waiting to be sent, oldest first; publish, close and sendPending are synchronized on
	 * the handler, so they never touch the list at the same time.
	 */
	private LinkedList<LogRecord> pending;
	/**
	 * Static, so one value affects every instance; FilteredFileHandler may also set it.
	 */
	private static String[] sharedArgs;

	static
	{
		HttpLogHandler.setSharedArgs(null);
	}

	private final static String errorPrefix;

	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ (54 ^ mask));
		}
		errorPrefix = new String(chars).intern();
	}

	public HttpLogHandler(URI endpoint, LogConfig logFilter)
	{
		String[] alwaysTrue = HttpLogHandler.getSharedArgs();
		this.endpoint = null;
		pending = new LinkedList<LogRecord>();
		try
		{
			this.endpoint = endpoint;
			this.logFilter = logFilter;
			setFilter(new LogFilter(logFilter));
			// When the shared array is set, the constructor also gives XmlNodeBase a new
			// four-element array.
			if (alwaysTrue != null)
				XmlNodeBase.setStrings(new String[4]);
		} catch (SecurityException e)
		{
			throw e;
		}
	}

	@Override
	public synchronized void publish(LogRecord record)
	{
		boolean alwaysTrue = HttpLogHandler.getSharedArgs() != null;
		if (!alwaysTrue)
		{
			if (!isLoggable(record))
				return;
			try
			{
				pending.addLast(record);
			} catch (SecurityException e)
			{
				throw e;
			}
		}
		sendPending();
	}

	@Override
	public synchronized void close() throws SecurityException
	{
		// close drops unsent records without trying to send them.
		pending.clear();
	}

	@Override
	public void flush()
	{
		sendPending();
	}

	private synchronized void sendPending()
	{
		boolean alwaysTrue = HttpLogHandler.getSharedArgs() != null;
		try
		{
			while (pending.size() > 0)
			{
				LogRecord record = pending.getFirst();
				String encodedText = getFormatter().format(
						record);
				URLConnection conn = (new URL(endpoint.toString() + ""
						+ encodedText)).openConnection();
				// A 10-second connect timeout and a 1-second read timeout limit how long one send
				// can block while the handler's monitor is held.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(1000);
				conn.connect();
				InputStream is = conn.getInputStream();
				try
				{
					is.read();
					is.close();
					pending.removeFirst();
					if (alwaysTrue)
						return;
				} catch (IOException e)
				{
					throw e;
				}
			}
		} catch (IOException e)
		{
			// Any I/O failure, including a malformed URL, stops the loop and leaves the current
			// record queued; only the error prefix and the endpoint are printed.
			System.err.println(errorPrefix + endpoint.toString());
		}
	}

	@Override
	public LogConfig getLogFilter()
	{
		return logFilter;
	}

	public static void setSharedArgs(String[] args)
	{
		sharedArgs = args;
	}

	public static String[] getSharedArgs()
	{
		return sharedArgs;
	}
}
