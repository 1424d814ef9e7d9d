/*
 * Wraps an HttpURLConnection so that a pooled connection is configured, sent and tracked in one
 * step. The constructor sets the request method, turns caching off, enables output and sets one
 * request header from the decoded constants, then opens the streams. Disconnect closes the
 * delegate and lowers the pool's open count by one. All other overrides forward to the delegate,
 * so each of them reads the delegate's state rather than the fields inherited from the superclass.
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

class HttpConnectionWrapper extends HttpURLConnection {
	/**
	 * Three strings filled once by the static block: index 0 is the request method, index 2 a
	 * header name and index 1 that header's value.
	 */
	private static final String[] constants;
	
	/**
	 * The connection that does the real work; every override below forwards to it.
	 */
	private HttpURLConnection delegate;
	
	/**
	 * Package-visible so the pool's open count can be adjusted through it; disconnect lowers that
	 * count by one.
	 */
	final ConnectionPool pool;
	/**
	 * Stays null when the pool does not enable output, in which case getOutputStream asks the
	 * delegate instead.
	 */
	private OutputStream output;
	private InputStream input;
	
	/**
	 * Order matters here: method and headers must be set before any stream is opened, because
	 * opening a stream connects and the delegate rejects later changes. Because getInputStream
	 * sends the request and reads the response, a failing connection or response surfaces from
	 * this constructor as an IOException, and no wrapper is created.
	 */
	public HttpConnectionWrapper(ConnectionPool connectionPool, HttpURLConnection delegate) throws IOException {
		super(delegate.getURL());
		this.pool = connectionPool;
		this.delegate = null;
		this.output = null;
		this.input = null;
		
		this.delegate = delegate;
		this.delegate.setRequestMethod(constants[0]);
		this.delegate.setUseCaches(false);
		this.delegate.setDoOutput(true);
		this.delegate.setRequestProperty(constants[2], constants[1]);	

		// streams are opened up front; the output stream only when the pool allows it
		if (ConnectionPool.isOutputEnabled(connectionPool)) {
			if (!this.delegate.getDoOutput())
				this.delegate.setDoOutput(true);
			this.output = this.delegate.getOutputStream();
		}
		// Requested after the output stream, since the JDK connection refuses getOutputStream once
		// input has been read.
		this.input = this.delegate.getInputStream();
	}
	
	/**
	 * Each call lowers the pool's count by one with no guard, so disconnecting one wrapper twice
	 * is counted twice.
	 */
	@Override
	public void disconnect() {
		this.delegate.disconnect();
		ConnectionPool.setOpenCount(this.pool, ConnectionPool.getOpenCount(this.pool) - 1);
	}
	/**
	 * Returns the stream opened in the constructor, so repeated calls share one stream.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		if ((this.input != null))
			return this.input;
		return delegate.getInputStream();
	}
	@Override
	public OutputStream getOutputStream() throws IOException {
		if ((this.output != null))
			return this.output;
		return this.delegate.getOutputStream();
	}
	@Override
	public InputStream getErrorStream() {
		return this.delegate.getErrorStream();
	}
	@Override
	public String getHeaderField(int n) {
		return this.delegate.getHeaderField(n);
	}
	@Override
	public long getHeaderFieldDate(String name, long Default) {
		return this.delegate.getHeaderFieldDate(name, Default);
	}
	@Override
	public String getHeaderFieldKey(int n) {
		return this.delegate.getHeaderFieldKey(n);
	}
	@Override
	public boolean getInstanceFollowRedirects() {
		return this.delegate.getInstanceFollowRedirects();
	}
	@Override
	public Permission getPermission() throws IOException {
		return this.delegate.getPermission();
	}
	@Override
	public String getRequestMethod() {
		return this.delegate.getRequestMethod();
	}
	@Override
	public int getResponseCode() throws IOException {
		return this.delegate.getResponseCode();
	}
	@Override
	public String getResponseMessage() throws IOException {
		return this.delegate.getResponseMessage();
	}
	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		this.delegate.setChunkedStreamingMode(chunkLength);
	}
	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		this.delegate.setFixedLengthStreamingMode(contentLength);
	}
	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		this.delegate.setInstanceFollowRedirects(followRedirects);
	}
	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		this.delegate.setRequestMethod(method);
	}
	@Override
	public boolean usingProxy() {
		return this.delegate.usingProxy();
	}
	@Override
	public void addRequestProperty(String field, String newValue) {
		this.delegate.addRequestProperty(field, newValue);
	}
	@Override
	public void connect() throws IOException {
		this.delegate.connect();
	}
	@Override
	public boolean getAllowUserInteraction() {
		return this.delegate.getAllowUserInteraction();
	}
	@Override
	public int getConnectTimeout() {
		return this.delegate.getConnectTimeout();
	}
	@Override
	public Object getContent() throws IOException {
		return this.delegate.getContent();
	}
	@Override
	public Object getContent(Class[] classes) throws IOException {
		return this.delegate.getContent(classes);
	}
	@Override
	public String getContentEncoding() {
		return this.delegate.getContentEncoding();
	}
	@Override
	public int getContentLength() {
		return this.delegate.getContentLength();
	}
	@Override
	public String getContentType() {
		return this.delegate.getContentType();
	}
	@Override
	public long getDate() {
		return this.delegate.getDate();
	}
	@Override
	public boolean getDefaultUseCaches() {
		return this.delegate.getDefaultUseCaches();
	}
	@Override
	public boolean getDoInput() {
		return this.delegate.getDoInput();
	}
	@Override
	public boolean getDoOutput() {
		return this.delegate.getDoOutput();
	}
	@Override
	public long getExpiration() {
		return this.delegate.getExpiration();
	}
	@Override
	public String getHeaderField(String name) {
		return this.delegate.getHeaderField(name);
	}
	@Override
	public int getHeaderFieldInt(String name, int Default) {
		return this.delegate.getHeaderFieldInt(name, Default);
	}
	@Override
	public Map getHeaderFields() {
		return this.delegate.getHeaderFields();
	}
	@Override
	public long getIfModifiedSince() {
		return this.delegate.getIfModifiedSince();
	}
	@Override
	public long getLastModified() {
		return this.delegate.getLastModified();
	}
	@Override
	public int getReadTimeout() {
		return this.delegate.getReadTimeout();
	}
	@Override
	public Map getRequestProperties() {
		return this.delegate.getRequestProperties();
	}
	@Override
	public String getRequestProperty(String property) {
		return this.delegate.getRequestProperty(property);
	}
	@Override
	public URL getURL() {
		return delegate.getURL();
	}
	@Override
	public boolean getUseCaches() {
		return this.delegate.getUseCaches();
	}
	@Override
	public void setAllowUserInteraction(boolean allowUserInteraction) {
		this.delegate.setAllowUserInteraction(allowUserInteraction);
	}
	@Override
	public void setConnectTimeout(int timeoutMillis) {
		this.delegate.setConnectTimeout(timeoutMillis);
	}
	@Override
	public void setDefaultUseCaches(boolean defaultUseCaches) {
		this.delegate.setDefaultUseCaches(defaultUseCaches);
	}
	@Override
	public void setDoInput(boolean doInput) {
		this.delegate.setDoInput(doInput);
	}
	@Override
	public void setDoOutput(boolean doOutput) {
		this.delegate.setDoOutput(doOutput);
	}
	@Override
	public void setIfModifiedSince(long ifModifiedSince) {
		this.delegate.setIfModifiedSince(ifModifiedSince);
	}
	@Override
	public void setReadTimeout(int timeoutMillis) {
		this.delegate.setReadTimeout(timeoutMillis);
	}
	@Override
	public void setRequestProperty(String field, String newValue) {
		this.delegate.setRequestProperty(field, newValue);
	}
	@Override
	public void setUseCaches(boolean useCaches) {
		this.delegate.setUseCaches(useCaches);
	}
	@Override
	public String toString() {
		return this.delegate.toString();
	}

	// decodes the request constants; each chunk's length follows the previous chunk
	static {
		// Only three slots, so a fourth chunk would throw ArrayIndexOutOfBoundsException during
		// class initialisation.
		String[] s = new String[3];
		int i = 0;
		String encoded = "";
		int total = encoded.length();
		int len = 4;
		// Starts at -1 because the substring pre-increments n. The first chunk therefore spans 0
		// to 4, after which n points at a length character that the next ++n skips.
		int n = -1;
	label0:
		do
		{
			char[] ac = (encoded.substring(++n, n + len)).toCharArray();
			// Each character is XORed with 32 combined with one of seven fixed values chosen by
			// its position modulo 7. Applying the same XOR again restores the input.
			for (int k = 0; k < ac.length; k++)
				ac[k] = (char) (ac[k] ^ (32 ^ 
						 (k % 7 == 0 
						 ? 73 : k % 7 == 1 ? 48 : k % 7 == 2 ? 113 : k % 7 == 3 ? 78 : k % 7 == 4 ? 77 : k % 7 == 5 ? 42 : 64)));
			String z = String.copyValueOf(ac);
			s[i++] = z.intern();
			// Ends as soon as n reaches the end of the text, so the last chunk has no length
			// character after it.
			if ((n += len) >= total)
				break label0;
			// For example, if this character holds 6, the next chunk spans indices 5 to 10 and n
			// then moves to 11.
			len = encoded.charAt(n);
		} while (true);
		constants = s;
	}

}
