package pl.com.galmelix.logging.handlers;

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
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.NodeBase;

/**
 * Obsluga wpisow dziennika wysylanych do serwera logowania. Nie posiada odrebnego konstruktora domyslnego
 * 
 */
public class RemoteLogHandler extends Handler implements Configurable {
	private URI uri = null;
	private LogConfig config;
	private LinkedList<LogRecord> buffer = new LinkedList<LogRecord>();
	private static int[] state = new int[5];
	private static final String errorPrefix = "".
																	 intern();

	/**
	 * @param uri
	 * @param config
	 */
	public RemoteLogHandler(URI uri, LogConfig config) {
		int[] state = getState();

		this.uri = uri;
		this.config = config;

		setFilter(new LogFilter(config));

		if (state == null)
			NodeBase.setLocked(NodeBase.isLocked());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#close()
	 */
	@Override
	public synchronized void close() throws SecurityException {
		buffer.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#flush()
	 */
	@Override
	public void flush() {
		sendPending();
	}

	/**
	 * Zwraca konfiguracje obslugi dziennika
	 * 
	 * @return the config
	 */
	@Override
	public LogConfig getSettings() {
		return config;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	@Override
	public synchronized void publish(LogRecord record) {
		int[] state = getState();

		if (state != null) {
			if (!isLoggable(record))
				return;

			buffer.addLast(record);
		}
		sendPending();
	}

	private synchronized void sendPending() {
		int[] state = getState();

		try {
			// without state the first record is sent before the buffer size is checked
			boolean skipCheck = state == null;

			while (skipCheck || buffer.size() > 0) {
				skipCheck = false;

				LogRecord record = buffer.getFirst();
				String logEntry = getFormatter().format(record);
				URL url = new URL(uri.toString() + "" + logEntry);
				URLConnection urlConnection = url.openConnection();

				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(1000);
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();

				inputStream.read();
				inputStream.close();
				buffer.removeFirst();
			}
		} catch (IOException ex) {
			System.err.println(errorPrefix + uri.toString());
		}
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public static void setState(int[] state) {
		RemoteLogHandler.state = state;
	}

	/**
	 * @return the state
	 */
	public static int[] getState() {
		return state;
	}

}
