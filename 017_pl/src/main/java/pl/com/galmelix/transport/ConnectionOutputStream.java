/*
 * An output stream that discards every byte and ignores flush and close. Its only effect is on
 * finalization, where it disconnects conn if something has set it.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ConnectionOutputStream extends OutputStream {

  HttpURLConnection conn = null;

  public ConnectionOutputStream() {}

  public void close() { }

  public void flush() { }

  public void write(byte[] b) {}

  public void write(byte[] b, int off, int len)  { }

  public void write(int b) { }


  protected void finalize() throws Throwable {
    super.finalize();
    if (conn != null) {
      conn.disconnect();
      conn = null;
    }
  }
}
