/*
 * Wraps an existing HttpURLConnection so that it is configured and opened as soon as it is built,
 * and so that closing it is counted against a ConnectionPool. The constructor sets the request
 * method and one request property from a static string table, turns caching off and output on,
 * then opens the output stream (only when the pool allows output) and the input stream and keeps
 * both. getInputStream and getOutputStream hand back those kept streams, disconnect lowers the
 * pool's open count, and every other method forwards to the wrapped connection. The string table
 * is filled once, by the static initializer at the end, from a packed constant.
 */
package pl.com.galmelix.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

class TrackedHttpConnection extends HttpURLConnection {

    /**
     * Pool whose open count is lowered by disconnect and whose output flag decides whether the
     * constructor opens an output stream.
     */
    final ConnectionPool tracker;

    /**
     * The real connection; the fields inherited from HttpURLConnection are never updated, so every
     * accessor must read from this object instead.
     */
    private HttpURLConnection connection = null;

    /**
     * Kept only when the pool enabled output at construction, otherwise stays null.
     */
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    /**
     * Filled by the static initializer; the constructor reads entries 0 to 2, so it must hold at
     * least three.
     */
    private static final String[] strings;

    public TrackedHttpConnection(ConnectionPool tracker, HttpURLConnection connection) throws IOException {
        // The superclass only receives the URL; all other connection state lives in the wrapped
        // object.
        super(connection.getURL());
        this.tracker = tracker;
        this.connection = connection;
        this.connection.setRequestMethod(strings[1]);
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setRequestProperty(strings[2], strings[0]);
        if (ConnectionPool.isOutputEnabled(tracker)) {
            if (!this.connection.getDoOutput()) {
                this.connection.setDoOutput(true);
            }
            // The output stream is fetched before the input stream because opening the input
            // stream sends the request and reads the response.
            this.outputStream = this.connection.getOutputStream();
        }
        // Opening the input stream connects and waits for the response, so an HTTP error status
        // can surface here as an IOException from the constructor.
        this.inputStream = this.connection.getInputStream();
    }

    @Override
    public void disconnect() {
        this.connection.disconnect();
        // Each call lowers the count by one with no guard, so disconnecting the same wrapper twice
        // lowers it twice, for example from 3 to 1.
        ConnectionPool.setOpenCount(tracker, ConnectionPool.getOpenCount(tracker) - 1);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns the stream opened in the constructor, so repeated calls give the same object;
        // the fallback is used only if none was kept.
        if(this.inputStream != null) {
            return this.inputStream;
        } else {
            return this.connection.getInputStream();
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Null whenever the pool had output disabled, in which case the wrapped connection is
        // asked directly.
        if(this.outputStream != null) {
            return this.outputStream;
        } else {
            return this.connection.getOutputStream();
        }
    }

    // >>>>>> DELEGATION <<<<<<

    @Override
    public InputStream getErrorStream() {
        // Everything from here forwards to the wrapped connection, which the constructor has
        // already connected, so its own rules for a connected connection apply to these calls.
        return connection.getErrorStream();
    }

    @Override
    public String getHeaderField(int pos) {
        return connection.getHeaderField(pos);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return connection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return connection.getHeaderFieldKey(posn);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public java.security.Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        connection.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        return connection.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return connection.getContent(types);
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        return connection.getHeaderFieldInt(name, Default);
    }

    @Override
    public java.util.Map getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public java.util.Map getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        connection.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean defaultusecaches) {
        connection.setDefaultUseCaches(defaultusecaches);
    }

    @Override
    public void setDoInput(boolean doinput) {
        connection.setDoInput(doinput);
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        connection.setDoOutput(dooutput);
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        connection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        connection.setUseCaches(usecaches);
    }

    @Override
    public String toString() {
        // Callers printing this wrapper see the wrapped connection's description.
        return connection.toString();
    }

    static {
        // decodes the packed string constants, each chunk prefixed by its length
        String[] decoded = new String[3];
        // Next free slot in decoded, which has room for exactly three chunks.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is fixed; each later length is read from the character
        // just before that chunk.
        int chunkLength = 27;
        // Starting at -1 lets the increment at the top of the loop skip each length character: the
        // first pass reads characters 0 to 26, then offset becomes 27, the length is read at 27,
        // and the next chunk starts at 28.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by position within the chunk, for example
                // index 9 gives 9 % 7 = 2 and key 60.
                switch (index % 7) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 55;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 110;
                        break;
                }
                // Each character is flipped with 25 ^ key, so index 9 uses mask 25 ^ 60 = 37.
                chars[index] = (char) (chars[index] ^ (25 ^ key));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // The loop stops once the offset after a chunk reaches the end of the packed text;
            // otherwise the character there gives the next chunk's length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        // Assigned once here so the final field is set before any constructor runs.
        strings = decoded;
    }
}
