/*
 * Output stream that discards every write, flush and close. Its finalizer disconnects the HTTP
 * connection it holds and clears the field.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ConnectionOutputStream extends OutputStream {
	HttpURLConnection connection;

	{
		connection = null;
	}

	@Override
	public void write(int b) {
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void write(byte[] b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}

	@Override
	protected void finalize() throws Throwable {
		boolean dataReaderState = DataReader.isBypassed();
		// The superclass finalizer runs before the connection is released.
		super.finalize();
		if (dataReaderState || connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
