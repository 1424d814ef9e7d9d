package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Closeable wrapper for URL connection and its input stream.
 *
 */
class ConnectionResource {
    /**
     * Input stream associated.
     */
    private InputStream getInputStream;
    /**
     * Connection by which the input stream was obtained.
     */
    private HttpURLConnection getConnection;

    ConnectionResource() {
    }

    public InputStream getInputStream() {
        return getInputStream;
    }

    public void setInputStream(InputStream getInputStream) {
        this.getInputStream = getInputStream;
    }

    public HttpURLConnection getConnection() {
        return getConnection;
    }

    public void setConnection(HttpURLConnection getConnection) {
        this.getConnection = getConnection;
    }

    /**
     * Closes associated input stream and connection disconnecting it.
     *
     * @throws java.io.IOException  on I/O errors
     */
    public void close() throws IOException {
        if (getConnection != null)
            getConnection.disconnect();
        if (getInputStream == null)
            return;
        getInputStream.close();
    }
}
