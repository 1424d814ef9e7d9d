/*
 * A logging Handler that sends each accepted record to a remote endpoint as an HTTP GET, with the
 * formatted text appended to the base URI. Records wait in a queue and leave it only after a reply
 * has been read, so a failed send keeps them for the next publish or flush. The static state is
 * shared with LogFileHandler: while it is zero, records are filtered and the queue is drained
 * fully; otherwise nothing new is queued and at most one record is sent per call.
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
import pl.com.galmelix.xml.XmlNodeBase;

public class HttpLogHandler extends Handler implements Configurable {
	
	private URI uri = null;
	private LogConfig settings;
	private LinkedList<LogRecord> queue = new LinkedList<>();
	private static int state;
	
	static {
		setState(0);
	}
	public static void setState(int state) {
		HttpLogHandler.state = state;
	}
	public static int getState() {
		return state;
	}
	public static int checkState() {
		int state = getState();
		
		// The marker 'G' (71) is returned when state is zero, and LogFileHandler adds one to it.
		if (state==0) return 'G';
		return 0;
	}
	
	public HttpLogHandler(URI uri, LogConfig settings) {
		int state= checkState();
		this.uri = uri;
		this.settings = settings;
		setFilter(new LogFilter(settings));

		// The local value is zero only when the shared state is nonzero, so the registry is
		// replaced only in that case.
		if (state==0 ) XmlNodeBase.setRegistry(new XmlNodeBase[3]);
		
	}
	@Override
	public synchronized void publish(LogRecord log) {
		
		int state = getState();
		if (state==0) {
			if (!this.isLoggable(log)) return;
			queue.addLast(log);
		}
		sendQueued();
			
	}

	@Override
	public synchronized void close() throws SecurityException {
		queue.clear();
	}

	@Override
	public void flush() {
		sendQueued();
		
	}

	private synchronized void sendQueued() {
		int state = getState();
		
		LogRecord log;
		String text;
		try {
			while (queue.size() > 0) {
				
				log = queue.getFirst();
				text = this.getFormatter().format(log);
				// The formatted text is joined to the URI with no encoding, so the formatter's
				// output must already be valid in a URL.
				URLConnection connection = new URL(uri.toString() + "" + text).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(1000);
				
				connection.connect();
				InputStream in = connection.getInputStream();
				
				try {
					// Reading one byte makes sure the request has been answered before the record
					// counts as sent.
					in.read();
					in.close();
				} catch (IOException e) {
					
					throw e;
				}
				
				// The record is removed only after the send succeeds; an IOException leaves it at
				// the head of the queue.
				queue.removeFirst();
				
				if (state!=0) break;
			}
		} catch (IOException e) {
			// Errors are only reported to stderr, so callers never see a failed send.
			System.err.println(prefix + uri.toString());
		}
		
	}

	@Override
	public LogConfig getSettings() {
		return settings;
	}

	private static final String prefix = decode("");

	// Strings are stored XOR-encoded; each character is restored with a rotating key.
	private static String decode(String encoded) {
		int[] table = { 76, 88, 98, 115, 99, 66, 81 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (28 ^ table[i % 7]));
		}
		return new String(chars).intern();
	}
}
