/*
 * Wraps an HttpURLConnection so a ConnectionPool can hand out connections that are already open.
 * The constructor configures the delegate, opens its output stream when the pool enables output,
 * and then opens its input stream, so the exchange starts during construction. Most overrides
 * forward straight to the delegate, leaving the inherited state unused apart from the URL given to
 * super. The stream getters return the streams cached at construction, and disconnect reports back
 * to the pool by lowering its open count.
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
	
	/**
	 * Pool that created this wrapper; disconnect updates its open counter.
	 */
	final ConnectionPool owner;
	/**
	 * Underlying connection that the overrides forward to.
	 */
	private HttpURLConnection delegate = null;
	
	/**
	 * Streams opened once in the constructor; output stays null when the pool has output disabled,
	 * and the getters then fall back to the delegate.
	 */
	private OutputStream output = null;
	private InputStream  input = null;

	/**
	 * Holds the request method at index 0 and a request header's value and name at indexes 1 and
	 * 2, read only by the constructor.
	 */
	private final static String[] constants;
	static {
		String[] c = new String[] {
			"",
			"",
			""
		};
		constants = c;
	}
	
	public PooledConnection(ConnectionPool owner, HttpURLConnection delegate) throws IOException {
		super(delegate.getURL());
		this.owner = owner;
		this.delegate = delegate;

		// Configuration has to come before any stream is requested, because HttpURLConnection
		// rejects setRequestMethod and setRequestProperty once it is connected.
		this.delegate.setRequestMethod(constants[0]);
		this.delegate.setUseCaches(false);
		this.delegate.setDoOutput(true);
		this.delegate.setRequestProperty(constants[2], constants[1]);
		
		// The output stream is requested before the input stream, since HttpURLConnection refuses
		// to hand out an output stream after its input stream has been obtained.
		if( ConnectionPool.isOutputEnabled(owner) ) {
			if( !this.delegate.getDoOutput() ) {
				this.delegate.setDoOutput(true);
			}
			this.output = this.delegate.getOutputStream();
		}
		// Obtaining the input stream sends the request and waits for the response, so construction
		// blocks on the network and throws IOException for an HTTP error status.
		this.input = this.delegate.getInputStream();
	}

	@Override
	public void disconnect() {
		this.delegate.disconnect();
		// Each call lowers the pool's open count by one, so disconnecting the same wrapper twice
		// lowers it twice.
		ConnectionPool.setOpenCount(owner, ConnectionPool.getOpenCount(owner) - 1);
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		// Returns the stream cached at construction; only when that is null does it ask the
		// delegate, and that result is not cached.
		InputStream up = this.input;
		if (up != null) {
			return this.input;
		}
		up = this.delegate.getInputStream();
		return up;
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Same rule as for input: a non-null cached stream wins, and a null one, as when output is
		// disabled, falls back to the delegate on every call.
		OutputStream up = this.output;
		if (up != null) {
			return this.output;
		}
		up = this.delegate.getOutputStream();
		return up;
	}
	
	
	/**
	 * From here on the overrides forward unchanged, so status, headers and settings all reflect
	 * the delegate's state.
	 */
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
	public void setChunkedStreamingMode(int chunklen) {
		this.delegate.setChunkedStreamingMode(chunklen);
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

	
	
	
	
	/**
	 * Setters called after construction reach a delegate that is already connected, so they are
	 * subject to its rules for connected connections.
	 */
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
	public Object getContent(Class[] types) throws IOException {
		return this.delegate.getContent(types);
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
	public String getRequestProperty(String field) {
		return this.delegate.getRequestProperty(field);
	}

	/**
	 * Answers from the delegate rather than from the URL stored by super, though super was given
	 * the delegate's URL at construction.
	 */
	@Override
	public URL getURL() {
		return this.delegate.getURL();
	}

	@Override
	public boolean getUseCaches() {
		return this.delegate.getUseCaches();
	}

	@Override
	public void setAllowUserInteraction(boolean allowuserinteraction) {
		this.delegate.setAllowUserInteraction(allowuserinteraction);
	}

	@Override
	public void setConnectTimeout(int timeoutMillis) {
		this.delegate.setConnectTimeout(timeoutMillis);
	}

	@Override
	public void setDefaultUseCaches(boolean defaultusecaches) {
		this.delegate.setDefaultUseCaches(defaultusecaches);
	}

	@Override
	public void setDoInput(boolean doinput) {
		this.delegate.setDoInput(doinput);
	}

	@Override
	public void setDoOutput(boolean dooutput) {
		this.delegate.setDoOutput(dooutput);
	}

	@Override
	public void setIfModifiedSince(long ifmodifiedsince) {
		this.delegate.setIfModifiedSince(ifmodifiedsince);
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
	public void setUseCaches(boolean usecaches) {
		this.delegate.setUseCaches(usecaches);
	}

	/**
	 * The text form is the delegate's, so logs show the wrapped connection rather than this
	 * wrapper.
	 */
	@Override
	public String toString() {
		return this.delegate.toString();
	}
	
}
