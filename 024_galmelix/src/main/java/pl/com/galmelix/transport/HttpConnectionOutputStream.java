/*
 * Output stream whose write, flush and close calls discard everything. Its only action is to
 * disconnect a held HttpURLConnection when finalized, then drop the reference.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpConnectionOutputStream extends OutputStream {
	HttpURLConnection connection = null;

	@Override
	public void close() {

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
	protected void finalize() throws Throwable {
		super.finalize();

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

	}

}
