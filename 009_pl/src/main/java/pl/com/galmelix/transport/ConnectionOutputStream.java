/*
 * This output stream discards every write, and its flush and close do nothing; its one real action
 * is in finalization, where it disconnects the held HttpURLConnection and clears the field.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import pl.com.galmelix.xml.AbstractXmlNode;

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
        // The superclass finalizer runs first, and the disconnect follows when DataReader's state
        // is non-null or a connection is set.
        AbstractXmlNode[] state = DataReader.getState();
        super.finalize();
        if (state != null || connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
