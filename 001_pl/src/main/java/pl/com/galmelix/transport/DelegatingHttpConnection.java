/*
 * Wraps an existing HttpURLConnection so that a ConnectionPool can count it and so that its
 * streams are opened when the object is built. The constructor sets the request method, one
 * request property, no caching and output on the delegate. Unless DataReader reports offline, it
 * then opens the output stream when the pool allows it, always opens the input stream, and keeps
 * both. The stream getters return those kept streams, and disconnect closes the delegate and
 * lowers the pool's open count. Every other method forwards unchanged to the delegate.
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

class DelegatingHttpConnection extends HttpURLConnection {
	/**
	 * The pool given to the constructor; disconnect writes its open count back through
	 * ConnectionPool's static accessors.
	 */
	final ConnectionPool pool;

	public DelegatingHttpConnection(ConnectionPool pool, HttpURLConnection delegate)
				throws IOException {
		super(delegate.getURL());
		this.pool = pool;
		// Offline is read once here; getInputStream and getOutputStream later read their own flags
		// and do not use this value.
		boolean offline = DataReader.isOffline();
		try {
			this.delegate = delegate;
			// Entry 2 of the table becomes the method and entries 1 and 0 the name and value of a
			// request property, all set before any stream is opened, since HttpURLConnection
			// rejects these changes once it is connected.
			this.delegate.setRequestMethod(requestStrings[2]);
			this.delegate.setUseCaches(false);
			this.delegate.setDoOutput(true);
			
			this.delegate.setRequestProperty(requestStrings[1], requestStrings[0]);
			// Offline, no stream is opened, so wrappedInput and wrappedOutput stay null and the
			// delegate is not connected here.
			if (offline) {
				return;
			}
			if (ConnectionPool.isOutputEnabled(pool)) {
				if (!offline && !this.delegate.getDoOutput()) {
					this.delegate.setDoOutput(true);
				}
				// Output is obtained before input because once the response has been read the
				// request body can no longer be written.
				wrappedOutput = this.delegate.getOutputStream();
			}
			// Getting the input stream sends the request and waits for the response, so the
			// constructor does network work and an error status surfaces here as an IOException.
			wrappedInput = this.delegate.getInputStream();
		} catch (IOException e) {
			// wrapException returns e unchanged, so callers see the delegate's own exception.
			throw wrapException(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void disconnect() {
		delegate.disconnect();
		// Each call lowers the pool's open count by one, repeated calls included.
		ConnectionPool.setOpenCount(pool, ConnectionPool.getOpenCount(pool) - 1);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public InputStream getInputStream() throws IOException {
		// Online, the stream opened in the constructor is preferred and the delegate is asked only
		// when none was kept; otherwise the kept stream is returned even when it is null, as after
		// an offline construction.
		boolean online = DataReader.isOnline();
		try {
			return online
					?
					wrappedInput != null
						?
						wrappedInput
						:
						delegate.getInputStream()
					:
					wrappedInput;
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public OutputStream getOutputStream() throws IOException {
		// Same choice as getInputStream but keyed on isOffline; when the pool disabled output,
		// wrappedOutput is null and online callers get the delegate's output stream instead.
		boolean offline = DataReader.isOffline();
		try {
			return !offline
					?
					wrappedOutput != null
						?
						wrappedOutput
						:
						delegate.getOutputStream()
					:
					wrappedOutput;
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public InputStream getErrorStream() {
		// From here on each method only forwards to the delegate, so state such as doOutput,
		// useCaches or the request method lives in the delegate and the superclass fields set by
		// super(url) are not updated.
		return delegate.getErrorStream();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getHeaderField(int n) {
		return delegate.getHeaderField(n);
	}

	/**
	 * {@inheritDoc}
	 */
	public long getHeaderFieldDate(String name, long Default) {
		return delegate.getHeaderFieldDate(name, Default);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getHeaderFieldKey(int n) {
		return delegate.getHeaderFieldKey(n);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	/**
	 * {@inheritDoc}
	 */
	public Permission getPermission()
			throws IOException {
		return delegate.getPermission();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequestMethod() {
		return delegate.getRequestMethod();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getResponseCode() throws IOException {
		return delegate.getResponseCode();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getResponseMessage() throws IOException {
		return delegate.getResponseMessage();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setChunkedStreamingMode(int chunkLength) {
		delegate.setChunkedStreamingMode(chunkLength);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFixedLengthStreamingMode(int contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setInstanceFollowRedirects(boolean followRedirects) {
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRequestMethod(String method) throws ProtocolException {
		delegate.setRequestMethod(method);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean usingProxy() {
		return delegate.usingProxy();
	}

	/**
	 * {@inheritDoc}
	 */
	public void addRequestProperty(String field, String newValue) {
		delegate.addRequestProperty(field, newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void connect() throws IOException {
		delegate.connect();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getAllowUserInteraction() {
		return delegate.getAllowUserInteraction();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getContent() throws IOException {
		return delegate.getContent();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Object getContent(Class[] types) throws IOException {
		return delegate.getContent(types);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getContentEncoding() {
		return delegate.getContentEncoding();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getContentLength() {
		return delegate.getContentLength();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getContentType() {
		return delegate.getContentType();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getDate() {
		return delegate.getDate();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getDefaultUseCaches() {
		return delegate.getDefaultUseCaches();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getDoInput() {
		return delegate.getDoInput();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getExpiration() {
		return delegate.getExpiration();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getHeaderField(String name) {
		return delegate.getHeaderField(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getHeaderFieldInt(String name, int Default) {
		return delegate.getHeaderFieldInt(name, Default);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Map getHeaderFields() {
		return delegate.getHeaderFields();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getLastModified() {
		return delegate.getLastModified();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Map getRequestProperties() {
		return delegate.getRequestProperties();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequestProperty(String field) {
		return delegate.getRequestProperty(field);
	}

	/**
	 * {@inheritDoc}
	 */
	public URL getURL() {
		return delegate.getURL();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAllowUserInteraction(boolean newValue) {
		delegate.setAllowUserInteraction(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConnectTimeout(int timeoutMillis) {
		delegate.setConnectTimeout(timeoutMillis);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDefaultUseCaches(boolean newValue) {
		delegate.setDefaultUseCaches(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDoInput(boolean newValue) {
		delegate.setDoInput(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDoOutput(boolean newValue) {
		delegate.setDoOutput(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setIfModifiedSince(long newValue) {
		delegate.setIfModifiedSince(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setReadTimeout(int timeoutMillis) {
		delegate.setReadTimeout(timeoutMillis);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRequestProperty(String field, String newValue) {
		delegate.setRequestProperty(field, newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUseCaches(boolean newValue) {
		delegate.setUseCaches(newValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return delegate.toString();
	}

	/**
	 * Set once in the constructor; every forwarding method assumes it is non-null.
	 */
	private HttpURLConnection delegate = null;
	
	/**
	 * Null unless the constructor ran online with output enabled by the pool.
	 */
	private OutputStream wrappedOutput;
	/**
	 * Null when constructed offline.
	 */
	private InputStream wrappedInput;
	
	private static IOException wrapException(IOException e) {
		return e;
	}

    /**
     * Three strings filled by the static block below; only the constructor reads them.
     */
    private static final String[] requestStrings;
    
    // decodes the obfuscated string table
    static {
		String[] arr = new String[3];
		int idx = 0;
		String str = "";
		// The string is read in segments whose first length is v, 27 chars; after each segment the
		// char at the next index gives the next length. Example: the first segment is indices 0 to
		// 26, i becomes 27, v is charAt(27), then i++ starts the next segment at 28.
		int length = str.length(), v = 27, k = 88;
		int i = -1;
		while (true) {
			i++;
			char[] ch = str.substring(i, i+v).toCharArray();
			int m = 0;
			do {
				// Each char is XORed with k combined with one of seven constants chosen by its
				// position mod 7, so index 8 uses the same constant, 23, as index 1.
				ch[m] = (char)(ch[m] ^ (k ^ (m % 7 == 0 ? 59
						: m % 7 == 1 ? 23
						: m % 7 == 2 ? 103
						: m % 7 == 3 ? 67
						: m % 7 == 4 ? 88
						: m % 7 == 5 ? 7
						: 52)));
				m++;
			} while (m < ch.length);
			// Interned so that equal results share one String instance.
			arr[idx++] = new String(ch).intern();
			if ((i += v) >= length) {
				break;
			}
			v = str.charAt(i);
		}
		requestStrings = arr;
    }
}
