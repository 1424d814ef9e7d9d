/*
 * Queues records that pass its ConfigFilter and sends each one by opening the endpoint string
 * followed by the formatter's output as a URL. A record leaves the queue only after one byte has
 * been read back. The static nesting changes the flow. At 0, publish queues the record and the
 * whole queue is drained. When it is non-zero, publish queues nothing and each send stops after
 * one record. The constructor also increments XmlNodeHolder's guard when nesting is non-zero.
 */
package pl.com.galmelix.logging.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.filters.ConfigFilter;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.xml.XmlNodeHolder;

public class UrlHandler extends Handler implements BaseHandler {

	/**
	 * The head is the next record to send, and it stays there until a send succeeds.
	 */
	private LinkedList<LogRecord> pending;
	private URI endpoint = null;

	private LogConfig config;

	private static int nesting;
	private static final String errorPrefix;

	static {
		setNesting(0);
		errorPrefix = unmask("");
	}

	public UrlHandler(URI endpoint, LogConfig config) {
		int i = getNesting();
		this.pending = new LinkedList<LogRecord>();
		this.endpoint = endpoint;
		this.config = config;
		setFilter(new ConfigFilter(config));
		if (i != 0) {
			XmlNodeHolder.setGuard(XmlNodeHolder.getGuard()+1); 
		}
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (getNesting() == 0) {
			if (!isLoggable(record)) {
				return;
			}
			pending.addLast(record);
		}
		sendPending();
	}

	@Override
	public synchronized void close() throws SecurityException {
		pending.clear();
	}

	@Override
	public void flush() {
		sendPending();
	}

	private synchronized void sendPending() {
		int i = getNesting();
		URLConnection connection = null;
		try {
			while (pending.size() > 0) {
				LogRecord record = pending.getFirst();
				// A formatter must be set, and only IOException is caught in this loop.
				String in = getFormatter().format(record);
				URL url = new URL(endpoint.toString()+""+in);
				connection = url.openConnection();
				// The connection waits 10 seconds to connect and 1 second to read.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(1000);
				connection.connect();
				InputStream input = connection.getInputStream();
				// Reading one byte makes the request actually complete.
				input.read();
				input.close();
				pending.removeFirst();
				if (i == 0) {
					continue;
				} else {
					return;
				}
			}
		} catch (IOException e1) {
			// The failed record stays at the head and is retried on the next publish or flush.
			System.err.println(errorPrefix+endpoint.toString());
		}
	}

	@Override
	public LogConfig getKey() {
		return config;
	}

	public static void setNesting(int nesting) {
		UrlHandler.nesting = nesting;
	}

	public static int getNesting() {
		return nesting;
	}

	public static int probeState() {
		if (getNesting() == 0) {
			// Returns 95 while nesting is 0, and 0 otherwise.
			return 95;
		}
		return 0;
	}

	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 113;
				break;
			case 1:
				mask = 46;
				break;
			case 2:
				mask = 53;
				break;
			case 3:
				mask = 27;
				break;
			case 4:
				mask = 34;
				break;
			case 5:
				mask = 60;
				break;
			default:
				mask = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ (96 ^ mask));
		}
		return new String(chars).intern();
	}

}
