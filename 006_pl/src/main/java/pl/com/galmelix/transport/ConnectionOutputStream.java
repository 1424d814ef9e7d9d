/*
 * Output stream that discards every write, flush and close, keeping only an HttpURLConnection
 * reference that is disconnected and cleared when the stream is finalized.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ConnectionOutputStream extends OutputStream {

	HttpURLConnection connection = null;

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
	public void write(int b) {
	}
	
	@Override
	protected void finalize() throws Throwable {
		int[] flags = DataReader.getFlags();
		super.finalize();

		if(flags == null || connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
}
