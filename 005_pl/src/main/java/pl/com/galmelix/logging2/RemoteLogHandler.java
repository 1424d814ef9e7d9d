/*
 * Sends log records to a remote endpoint by appending each formatted record to a base URI and
 * opening a connection to that URL. publish queues records that pass the LogFilter and then drains
 * the queue, and flush drains it as well. A record leaves the queue only after its request
 * completes, so a failed record stays first and is retried on the next publish or flush. The
 * static check state decides whether records are queued and whether one or all of them are sent
 * per drain.
 */
package pl.com.galmelix.logging2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.logging.LogFilterSource;
import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class RemoteLogHandler extends Handler implements LogFilterSource {
	private URI uri = null;

	private LogConfig filterSource;

	private LinkedList<LogRecord> pendingRecords;

	private static int[] checkState = new int[3];

	private static final String errorPrefix = "".intern();

	public RemoteLogHandler(URI uri, LogConfig filterSource) {
		int[] checkState = getCheckState();

		pendingRecords = new LinkedList<>();

		this.uri = uri;
		this.filterSource = filterSource;

		setFilter(new LogFilter(filterSource));

		if (checkState == null) {
			XmlNodeBase.setContext("");
		}
	}

	@Override
	public synchronized void publish(LogRecord record) {
		int[] checkState = getCheckState();

		if (checkState != null) {
			if (!isLoggable(record))
				return;

			pendingRecords.addLast(record);
		}

		// With a null check state the new record is not queued; only records already in the queue
		// are sent.
		sendPending();
	}

	@Override
	public synchronized void close() throws SecurityException {
		// Queued records are dropped, not sent.
		pendingRecords.clear();
	}

	@Override
	public void flush() {
		sendPending();
	}

	private synchronized void sendPending() {
		int[] checkState = getCheckState();

		try {
			while (pendingRecords.size() > 0) {
				LogRecord record = pendingRecords.getFirst();
				// A formatter must be set on the handler before any record is sent, because its
				// output becomes part of the URL.
				String msg = getFormatter().format(record);

				URL url = new URL(uri.toString() + "" + msg);

				URLConnection c = url.openConnection();
				// The connect waits up to 10 s and the read up to 1 s. A timeout raises an
				// IOException, which stops the drain.
				c.setConnectTimeout(10000);
				c.setReadTimeout(1000);
				c.connect();
				InputStream is = c.getInputStream();
				// read the response so the request is actually completed
				is.read();
				is.close();
				pendingRecords.removeFirst();

				// With a null check state only one record is sent per call.
				if (checkState == null) {
					return;
				}

			}

		} catch (IOException e) {
			// Any IOException, including a malformed URL, ends the drain and only prints the URI
			// to standard error. The record stays queued.
			System.err.println(errorPrefix + uri.toString());
		}
	}

	@Override
	public LogConfig getLogFilter() {
		return filterSource;
	}

	public static void setCheckState(int[] checkState) {
		RemoteLogHandler.checkState = checkState;
	}

	public static int[] getCheckState() {
		return checkState;
	}

}
