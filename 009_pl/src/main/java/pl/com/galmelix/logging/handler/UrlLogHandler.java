/*
 * Sends each accepted log record to a remote endpoint by appending the formatter's output to the
 * endpoint URI and opening a connection to it. Records wait in a FIFO queue and are removed only
 * after a successful request, so failed ones are retried on the next publish or flush. The static
 * tag, null after class initialization, is shared with FileLogHandler. While the tag stays null,
 * records are filtered and queued; once it is set, publish only retries the backlog, one record
 * per call. A formatter must be set before publish or flush.
 */
package pl.com.galmelix.logging.handler;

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
import pl.com.galmelix.xml.AbstractXmlNode;

public class UrlLogHandler extends Handler implements Configurable 
{
	private URI endpoint = null;

	private LogConfig config;

	private LinkedList<LogRecord> pending = new LinkedList<LogRecord>();

	private static String tag;

	public UrlLogHandler(URI endpoint, LogConfig config)
	{
		String tag = getTag();
		this.endpoint = endpoint;
		this.config = config;
		setFilter(new LogFilter(config));
		// A tag already set at construction clears AbstractXmlNode's base URI to an empty string.
		if (tag != null) AbstractXmlNode.setBaseUri("");
	}

	@Override
	public synchronized void publish(LogRecord record) 
	{
		String tag = getTag(); 
		if (tag == null)
		{
			// isLoggable applies the level and the LogFilter before queuing.
			if (!isLoggable(record))
				return;
			pending.addLast(record);
		}
		// Runs even when nothing was queued, so each publish also retries earlier failures.
		sendPending();
	}
	
	@Override
	public synchronized void close() throws SecurityException 
	{
		// Queued records are dropped without being sent.
		pending.clear();
	}

	@Override
	public void flush() 
	{
		sendPending();
	}
	
	private synchronized void sendPending()
	{
		// Read once, so a tag change during the loop does not alter the one-record limit below.
		String tag = getTag();

		// Any IOException stops the whole batch and prints a message with the endpoint to standard
		// error; the remaining records stay queued.
		try {
			while (pending.size() > 0)
			{
				LogRecord record = pending.getFirst();
				// Throws NullPointerException if no formatter is set; a malformed result raises
				// MalformedURLException, an IOException that ends the loop.
				URL url = new URL(endpoint.toString() + "" + getFormatter().format(record));
				URLConnection cx = url.openConnection();
				cx.setConnectTimeout(10000);
				// Reading a single byte waits for the server to answer without reading the whole
				// body; the 10-second connect timeout bounds an unreachable endpoint.
				cx.setReadTimeout(1000);
				cx.connect();
				InputStream in = cx.getInputStream();
                in.read();
                in.close();
				// Removal after the read means a record whose request failed stays at the head for
				// the next attempt.
				pending.removeFirst();
				if (tag != null && tag != null) break;
			}
		} catch (IOException ex) {System.err.println(sendErrorMessage + endpoint.toString());}

	}

	@Override
	public LogConfig getSettings() {
		return config;
	}

	public static void setTag(String tag) {
		UrlLogHandler.tag = tag;
	}

	public static String getTag() {
		return tag;
	}
	private static final String sendErrorMessage;

	// Decodes the obfuscated message text with key 85
	static
	{
		// Starts the shared tag as null, so publish queues records until some code sets it.
		setTag(null);
		char[] chars = "".toCharArray();
		int j = 0;
		do
		{
			int k;
			switch (j % 7)
			{
				case 0: k = 11; break;
				case 1: k = 45; break;
				case 2: k = 32; break;
				case 3: k = 38; break;
				case 4: k = 119; break;
				case 5: k = 38; break;
				default: k = 27; break;
			}
			chars[j] ^= (char) (85 ^ k);
			j++;
		}
		while (j < chars.length);
		sendErrorMessage = new String(chars).intern();
	}
}
