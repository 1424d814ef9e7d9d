package pl.com.galmelix.xml.reference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Holds a connection-related data.
 */
class ConnectionHolder {

    /**
     * InputStream
     */
    private InputStream stream;

    /**
     * HttpURLConnection / HttpsURLConnection
     */
    private HttpURLConnection connection;

    /**
     * Gets the InputStream or null if unset
     */
    public InputStream getStream() {
        return stream;
    }

    /**
     * Sets the InputStream
     */
    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Gets the connection
     */
    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * Sets the connection
     */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Tidy up the stream and disconnect the connection.
     */
    public void close() throws IOException {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        // WZORZEC - Zwalnianie zasobów
        if (this.stream == null) {
            return;
        }
        this.stream.close();
    }

}
