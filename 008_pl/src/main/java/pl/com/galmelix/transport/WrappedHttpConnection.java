/*
 * Wraps a pooled HttpURLConnection so callers can use it like an ordinary connection while the
 * pool keeps count of open connections. The constructor configures the delegate: request method
 * and one request header from the string table, caches off, output on. It then opens either the
 * output stream or the input stream at once, depending on the pool's output flag, and the stream
 * getters return that stream. Every other override except disconnect passes straight to the
 * delegate. disconnect closes the delegate and lowers the pool's open count, so each wrapper
 * should be disconnected exactly once.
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

/**
 * Opakowanie połączenia HTTP - deleguje wszystkie wywołania do połączenia bazowego,
 * a disconnect() zwalnia je również w puli.
 */
class WrappedHttpConnection extends HttpURLConnection {
	/**
	 * The real connection; every forwarded call and both stream fallbacks end here.
	 */
	private HttpURLConnection delegate = null;
	/**
	 * The pool whose output flag picks the stream in the constructor and whose open count
	 * disconnect lowers.
	 */
	private final ConnectionPool cache;
	/**
	 * Opened in the constructor only when the pool's output flag is set; otherwise it stays null.
	 */
	private OutputStream outputStream = null;
	/**
	 * Opened in the constructor only when the pool's output flag is clear, so at most one of the
	 * two streams is non-null.
	 */
	private InputStream inputStream = null;
	/**
	 * Constant table filled once by the static block; the constructor reads indices 0 to 2.
	 */
	private static final String[] strings;

	// Dekodowanie stałych tekstowych
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; each later length is read from the char just after the
		// previous chunk.
		char chunkLength = '\u001b';
		int offset = -1;
		while (true) {
			offset++;
			// The increment skips the length char, so each chunk starts right after it.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 37;
					break;
				}
				// Each char is XORed with 13 ^ mask, and the mask cycles through seven values by
				// position within the chunk; applying the same XOR again gives back the input.
				chars[index] = (char) (chars[index] ^ (13 ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so equal constants share a single instance.
			decoded[count++] = new String(chars).intern();
			// Decoding stops when no length char follows the chunk just read.
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	/**
	 * The delegate must not be connected yet, since setRequestMethod and setDoOutput refuse
	 * changes on a connected URLConnection.
	 */
	public WrappedHttpConnection(final ConnectionPool cache, HttpURLConnection delegate) throws IOException {
		// Passing the delegate's URL keeps the superclass url field in step with the wrapped
		// connection.
		super(delegate.getURL());
		this.cache = cache;
		this.delegate = delegate;
		this.delegate.setRequestMethod(strings[2]);
		this.delegate.setUseCaches(false);
		this.delegate.setDoOutput(true);
		this.delegate.setRequestProperty(strings[1], strings[0]);
		if (ConnectionPool.isOutputEnabled(cache)) {
			if(!this.delegate.getDoOutput()) {
				this.delegate.setDoOutput(true);
			}
			// Getting the output stream connects the delegate, so header and method changes made
			// later fail.
			this.outputStream = this.delegate.getOutputStream();
		}
		else {
			// Getting the input stream sends the request and reads the response; an IOException,
			// for example from an error status, escapes from the constructor.
			this.inputStream= this.delegate.getInputStream();    
		}
	}

	/**
	 * Each call lowers the pool's count by one, so a second call on the same wrapper counts twice.
	 */
	@Override
	public void disconnect() {
		this.delegate.disconnect();
		ConnectionPool.setOpenCount(this.cache, ConnectionPool.getOpenCount(this.cache) - 1);
	}

	@Override
    public InputStream getInputStream() throws IOException {
		// Returns the stream cached by the constructor when there is one, so repeated calls give
		// the same object.
		return (inputStream != null) ? inputStream : this.delegate.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Same rule as getInputStream: the constructor's stream if present, otherwise the
		// delegate's.
		return (outputStream != null) ? outputStream : this.delegate.getOutputStream();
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
		// Reads the status of the request the delegate already sent from the constructor or
		// through the returned streams.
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
		// The constructor has already connected the delegate, so calling this later throws
		// ProtocolException.
		this.delegate.setRequestMethod(method);
	}

	@Override
    public boolean usingProxy() {
		return this.delegate.usingProxy();
	}

	@Override
    public void addRequestProperty(String field, String value) {
		this.delegate.addRequestProperty(field, value);
	}

	@Override
    public void connect() throws IOException {
		// The constructor has already connected the delegate, so this call normally returns
		// without effect.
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
    public String getHeaderField(String field) {
		return this.delegate.getHeaderField(field);
	}

	@Override
    public int getHeaderFieldInt(String field, int Default) {
		return this.delegate.getHeaderFieldInt(field, Default);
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

	@Override
    public URL getURL() {
		// Answers from the delegate, not from the url field set in the superclass constructor.
		return this.delegate.getURL();
	}

	@Override
    public boolean getUseCaches() {
		return this.delegate.getUseCaches();
	}

	@Override
    public void setAllowUserInteraction(boolean newValue) {
		this.delegate.setAllowUserInteraction(newValue);
	}

	@Override
    public void setConnectTimeout(int timeoutMillis) {
		this.delegate.setConnectTimeout(timeoutMillis);
	}

	@Override
    public void setDefaultUseCaches(boolean newValue) {
		this.delegate.setDefaultUseCaches(newValue);
	}

	@Override
    public void setDoInput(boolean newValue) {
		this.delegate.setDoInput(newValue);
	}

	@Override
    public void setDoOutput(boolean newValue) {
		// The delegate is connected by then, so this throws IllegalStateException.
		this.delegate.setDoOutput(newValue);
	}

	@Override
    public void setIfModifiedSince(long newValue) {
		this.delegate.setIfModifiedSince(newValue);
	}

	@Override
    public void setReadTimeout(int timeoutMillis) {
		this.delegate.setReadTimeout(timeoutMillis);
	}

	@Override
    public void setRequestProperty(String field, String newValue) {
		// Throws IllegalStateException once the delegate is connected, which the constructor has
		// already done.
		this.delegate.setRequestProperty(field, newValue);
	}

	@Override
    public void setUseCaches(boolean newValue) {
		this.delegate.setUseCaches(newValue);
	}

	@Override
    public String toString() {
		return this.delegate.toString();
	}
}
