package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An OutputStream that ignores all writes and keeps the
 * underlying HttpURLConnection until the stream is garbage
 * collected, then disconnects it.
 */
public class ConnectionOutputStream extends OutputStream {
	
	HttpURLConnection connection = null;

	@Override
	protected void finalize() throws Throwable {
		int state = DataReader.stateCode();
		super.finalize();
		if (state != 0 && connection == null) {
			return;
		}
		connection.disconnect();
		connection = null;
	}

	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
	

}
