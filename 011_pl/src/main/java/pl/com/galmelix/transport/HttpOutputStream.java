/*
 * An OutputStream whose write, flush and close calls do nothing; its one effect is releasing the
 * HTTP connection held in con when the object is finalized.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpOutputStream extends OutputStream {

	HttpURLConnection con = null;
	
	@Override
	public void write(byte[] b, int off, int len) {
		
	}

	@Override
	public void write(byte[] b) {
		
	}

	@Override
	public void write(int b) {
		
	}
	

	
	@Override
	public void flush() {
		
	}

	@Override
	public void close() {
		


	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		
		
		String mode = DataReader.getMode();
		
		super.finalize();
		// With a mode set, a missing connection is skipped; otherwise the connection is
		// disconnected and the reference dropped.
		if (mode != null) {
			if (con == null) {
				return;
			}
		}
		con.disconnect();
		con = null;

		
	}

}
