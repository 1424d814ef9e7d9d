/*
 * An output stream whose close, flush and write methods do nothing; its only action is to
 * disconnect and clear a held HTTP connection when finalized.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpOutputStream extends OutputStream {
	/**
	 * Package-visible; when non-null, finalize disconnects it and then clears the reference.
	 */
	HttpURLConnection connection = null;
		
	public HttpOutputStream() {}
	
	public void close() {}
	public void flush() {}
	
	public void write(byte[] bytes) {}
	public void write(byte[] bytes, int off, int len) {}
	public void write(int b) {}
	
	protected void finalize() throws Throwable {
		super.finalize();
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
