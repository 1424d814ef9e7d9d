/*
 * Wraps an HttpURLConnection for a ConnectionPool and forwards nearly every HttpURLConnection call
 * to that delegate. The public constructor configures the delegate once and then opens its
 * streams, so the request has already gone out and the response has started when the wrapper
 * exists. The two stream getters hand back those cached streams. disconnect closes the delegate
 * and lowers the pool's active count. The protected URL constructor sets only the pool and URL,
 * leaving the delegate and both streams null.
 */
package pl.com.galmelix.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Map;

class PooledConnection extends HttpURLConnection {

    private HttpURLConnection delegate = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    final ConnectionPool pool;

    public PooledConnection(ConnectionPool pool, HttpURLConnection delegate)
            throws IOException {
        // super receives the delegate's URL so the inherited url field is set, but getURL below
        // reads it from the delegate.
        super(delegate.getURL());
        this.pool = pool;
        this.delegate = delegate;
        // All settings are applied before any stream is requested, because HttpURLConnection
        // rejects the request method, caching, doOutput and request-property setters once it is
        // connected.
        this.delegate.setRequestMethod(requestStrings[1]);
        this.delegate.setUseCaches(false);
        this.delegate.setDoOutput(true);
        this.delegate.setRequestProperty(requestStrings[2], requestStrings[0]);

        // When the pool asks for eager output, the output stream is opened before the input
        // stream. HttpURLConnection requires doOutput to be true for this and throws
        // ProtocolException otherwise.
        if (ConnectionPool.opensOutputEagerly(pool)) {
            if (!this.delegate.getDoOutput()) {
                this.delegate.setDoOutput(true);
            }
            this.outputStream = this.delegate.getOutputStream();
        }
        // Always called. On HttpURLConnection this sends the request and waits for the response,
        // so construction blocks on the network, and an I/O failure or an error status leaves the
        // constructor as an IOException.
        this.inputStream = this.delegate.getInputStream();
    }

    protected PooledConnection(ConnectionPool pool, URL url) {
        super(url);
        this.pool = pool;
    }

    @Override
    public void disconnect() {
        // The active count is read and written back through static pool accessors as one less than
        // before; each call lowers it again, including a repeated call on the same wrapper.
        delegate.disconnect();
        ConnectionPool.setActiveCount(pool, ConnectionPool.getActiveCount(pool) - 1);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns the stream cached by the constructor, so every caller shares that one stream;
        // the delegate is asked only when the cache is null.
        return inputStream != null ? this.inputStream
                : delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The output stream is cached only when the pool opened it eagerly; otherwise each call
        // goes to the delegate.
        return outputStream != null ? this.outputStream
                : delegate.getOutputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    /**
     * From here through toString every method forwards to the delegate unchanged, so headers,
     * status and settings come from the delegate and never from this object's own inherited
     * HttpURLConnection fields.
     */
    @Override
    public String getHeaderField(int n) {
        return delegate.getHeaderField(n);
    }

    @Override
    public long getHeaderFieldDate(String name, long Default) {
        return delegate.getHeaderFieldDate(name, Default);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return delegate.getHeaderFieldKey(n);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public Permission getPermission() throws IOException {
        return delegate.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        // The constructor already fetched the input stream, so the delegate has the status at hand
        // and this call sends no new request.
        return delegate.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        // Streaming modes must be chosen before connecting; for wrappers built by the public
        // constructor the delegate is already connected, so HttpURLConnection throws
        // IllegalStateException here.
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // The delegate's ProtocolException propagates unchanged, including the one
        // HttpURLConnection raises once connected.
        delegate.setRequestMethod(method);
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }

    @Override
    public void addRequestProperty(String key, String value) {
        delegate.addRequestProperty(key, value);
    }

    @Override
    public void connect() throws IOException {
        // On an already connected URLConnection connect is ignored, so after the public
        // constructor this call has no effect.
        delegate.connect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        return delegate.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return delegate.getContent(types);
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public long getDate() {
        return delegate.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public String getHeaderField(String name) {
        return delegate.getHeaderField(name);
    }

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        return delegate.getHeaderFieldInt(name, Default);
    }

    @Override
    public Map getHeaderFields() {
        return delegate.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public long getLastModified() {
        return delegate.getLastModified();
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public Map getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return delegate.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        delegate.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        delegate.setConnectTimeout(timeout);
    }

    @Override
    public void setDefaultUseCaches(boolean defaultusecaches) {
        delegate.setDefaultUseCaches(defaultusecaches);
    }

    @Override
    public void setDoInput(boolean doinput) {
        delegate.setDoInput(doinput);
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        delegate.setDoOutput(dooutput);
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        delegate.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public void setReadTimeout(int timeout) {
        delegate.setReadTimeout(timeout);
    }

    @Override
    public void setRequestProperty(String field, String newvalue) {
        // Like the other request setters here, this reaches a delegate that the public constructor
        // already connected, where HttpURLConnection throws IllegalStateException.
        delegate.setRequestProperty(field, newvalue);
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        delegate.setUseCaches(usecaches);
    }

    @Override
    public String toString() {
        // Reports the delegate, so logged output shows the underlying connection rather than the
        // wrapper.
        return delegate.toString();
    }

    /**
     * Filled once at class load. The public constructor passes entry 1 as the request method and
     * entries 2 and 0 as a request property name and value.
     */
    private static final String[] requestStrings;
    static {
        // Each of the three entries goes through the same loop. Every char is XORed with a key
        // char chosen by its index modulo 5, and the result is interned before it is stored.
        String data[] = new String[3];
        char chars[] = "".toCharArray();
        for (int i = 0, length = chars.length; i < length;) {
            char c = chars[i];
            chars[i] = (char) (c ^ (i % 5 == 0 ? '\05' : i % 5 == 1 ? '`'
                    : i % 5 == 2 ? '\031' : i % 5 == 3 ? 'J' : 'Q'));
            i++;
        }
        data[0] = (new String(chars).intern());
        chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length;) {
            char c = chars[i];
            chars[i] = (char) (c ^ (i % 5 == 0 ? '\05' : i % 5 == 1 ? '`'
                    : i % 5 == 2 ? '\031' : i % 5 == 3 ? 'J' : 'Q'));
            i++;
        }
        data[1] = (new String(chars).intern());
        chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length;) {
            char c = chars[i];
            chars[i] = (char) (c ^ (i % 5 == 0 ? '\05' : i % 5 == 1 ? '`'
                    : i % 5 == 2 ? '\031' : i % 5 == 3 ? 'J' : 'Q'));
            i++;
        }
        data[2] = (new String(chars).intern());
        requestStrings = data;
    }
}
