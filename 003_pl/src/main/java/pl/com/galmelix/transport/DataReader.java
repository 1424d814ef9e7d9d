/*
 * Reads byte content from files, zip entries, HTTP(S) URLs and LDAP directories, and posts byte
 * payloads over HTTP, all through static methods. Entry points such as readData(URI), readContent
 * and openContentStream choose between a TransportSource's inline bytes and its URI, then dispatch
 * on the URI scheme. HTTP reads go through openUrlConnection, which picks a plain or TLS
 * connection and applies shared request settings. Header names, protocol names and print formats
 * come from a string table filled by the static initializer, and class loading also turns on
 * redirect following for every HttpURLConnection. Digest, canonicalization and Base64 helpers sit
 * on top of the same stream opening.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.app.config.AppSettings;
import pl.com.galmelix.config.app.ConnectionSettings;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.XmlTransform;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.time.TimeUtils;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Stateless helpers apart from the string table and the static state counter; every method is
 * static.
 */
public class DataReader {

	/**
	 * Zero, used both as the array offset in readFirstChunk and as the baseline value of state
	 * that stateCode tests against.
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Filled once by the static initializer and read by fixed index everywhere, so reordering
	 * entries changes every header, scheme and format that refers to them.
	 */
	private static final String[] STRINGS;

	/**
	 * Static and unsynchronized, so every thread shares one value through setState, getState and
	 * stateCode.
	 */
	private static int state;

	/**
	 * Resolves the path relative to the working directory when it is not absolute, then reads the
	 * whole file.
	 */
	public static byte[] readFromFile(String path) throws TransportException {
		return readData(new File(path));
	}

	/**
	 * The stream is closed by try-with-resources even when reading fails; open or read errors
	 * become code 1300.
	 */
	public static byte[] readData(File file) throws TransportException {
		try (InputStream is = new FileInputStream(file)) {
			return readData(is);
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), 1300);
		}
	}

	/**
	 * Timeouts are in milliseconds, as HttpURLConnection expects. The Content-Type header is only
	 * added when the method matches one table entry; the other two headers are set on every
	 * request.
	 */
	public static void configureConnection(HttpURLConnection connection, String method, boolean doInput,
			boolean doOutput, boolean useCaches, String ContentType, int ConnectTimeout, int ReadTimeout)
			throws IOException {
		connection.setRequestMethod(method);
		connection.setDoInput(doInput);
		connection.setDoOutput(doOutput);
		connection.setUseCaches(useCaches);
		if (method.equalsIgnoreCase(STRINGS[47])) {
			connection.setRequestProperty(STRINGS[31], ContentType);
		}
		connection.setRequestProperty(STRINGS[9], STRINGS[44]);
		connection.setRequestProperty(STRINGS[7], STRINGS[22]);
		connection.setConnectTimeout(ConnectTimeout);
		connection.setReadTimeout(ReadTimeout);
	}

	/**
	 * Casts without checking, so a URL whose handler does not produce an HttpURLConnection fails
	 * with ClassCastException.
	 */
	private static HttpURLConnection openConnection(URL url, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String ContentType, int ConnectTimeout, int ReadTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		configureConnection(connection, method, doInput, doOutput, useCaches, ContentType, ConnectTimeout, ReadTimeout);
		return connection;
	}

	/**
	 * Installs the new socket factory as the JVM-wide default, so later HttpsURLConnections
	 * anywhere in the process also use it.
	 */
	private static HttpsURLConnection openTlsConnection(URL url)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance(STRINGS[21]);
		} catch (NoSuchAlgorithmException e) {
			System.err.println(STRINGS[41] + e.getMessage());
			// The fallback protocol name is only tried when the first is unavailable; if it is
			// also missing, the exception reaches the caller.
			sc = SSLContext.getInstance(STRINGS[53]);
		}
		// default trust managers, so server certificates are verified
		sc.init(null, null, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		return connection;
	}

	private static HttpsURLConnection openSecureConnection(URL url, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String ContentType, int ConnectTimeout, int ReadTimeout)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		HttpsURLConnection connection = openTlsConnection(url);
		configureConnection(connection, method, doInput, doOutput, useCaches, ContentType, ConnectTimeout, ReadTimeout);
		return connection;
	}

	public static HttpURLConnection openUrlConnection(URL url, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String ContentType, int ConnectTimeout, int ReadTimeout)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		// Only a protocol equal to the table entry gets a plain connection; any other protocol,
		// including unexpected ones, takes the TLS path and must yield an HttpsURLConnection.
		if (url.getProtocol().equalsIgnoreCase(STRINGS[5])) {
			return openConnection(url, method, doInput, doOutput, useCaches, ContentType, ConnectTimeout,
					ReadTimeout);
		} else {
			return openSecureConnection(url, method, doInput, doOutput, useCaches, ContentType, ConnectTimeout,
					ReadTimeout);
		}
	}

	/**
	 * Uses fixed method, content type and timeouts from ConnectionSettings; any failure, checked
	 * or not, becomes code 2999.
	 */
	public static HttpURLConnection openUriConnection(URI uri) throws TransportException {
		try {
			return openUrlConnection(uri.toURL(), STRINGS[30], true, true, false, STRINGS[27],
					ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 2999);
		}
	}

	/**
	 * Downloads the whole body into memory, optionally teeing it to the cache file, and checks the
	 * byte count against Content-Length afterwards.
	 */
	public static byte[] fetchBytes(URI uri) throws TransportException {
		HttpURLConnection con = null;
		OutputStream os = null;
		try {
			Timer timer = new Timer();
			boolean cacheAvailable = TransportCache.isEnabled();
			// A fresh cached entry returns early; otherwise the cache file is opened for writing
			// before the request so it can be filled while reading.
			if (cacheAvailable) {
				if (TransportCache.isFresh(uri)) {
					// the cached copy is served without a request
					return readData(TransportCache.getFile(uri));
				}
				os = new BufferedOutputStream(new FileOutputStream(TransportCache.fileFor(uri)), 64 * 1024);
			}

			URL url = uri.toURL();
			con = openUrlConnection(url, STRINGS[10], true,
					false, false, STRINGS[33],
					ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());

			// Calling getResponseCode first means a 404 or 410 makes getInputStream throw
			// FileNotFoundException, which the catch below turns into code 1501.
			int responseCode = con.getResponseCode();
			byte[] buffer = new byte[4096];
			int readBytes = 0;
			long lenData = 0;
			InputStream is = null;
			org.mozilla.jss.asn1.a ip = null;
			try {
				timer.start();
				is = con.getInputStream();
				ip = new org.mozilla.jss.asn1.a(is);
				// The body is unwrapped according to Content-Encoding; an encoding matching
				// neither entry is read as is.
				if (STRINGS[57].equals(con.getContentEncoding()) == true) {
					is = new GZIPInputStream(ip);
				} else {
					if (STRINGS[38].equals(con.getContentEncoding()) == true) {
						is = new InflaterInputStream(ip);
					} else {
						is = ip;
					}
				}
				is = new BufferedInputStream(is, 64 * 1024);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// Two loops so the common uncached case does no per-chunk null test; both count
				// bytes after decompression into lenData.
				if (os == null) {
					while ((readBytes = is.read(buffer)) != -1) {
						lenData = lenData + readBytes;
						output.write(buffer, 0, readBytes);
					}
				} else {
					while ((readBytes = is.read(buffer)) != -1) {
						lenData = lenData + readBytes;
						output.write(buffer, 0, readBytes);
						os.write(buffer, 0, readBytes);
					}
				}
				// The finally below still runs before this value reaches the caller, and an
				// exception there replaces it.
				return output.toByteArray();

			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.flush();
					os.close();
				}
				timer.stop();

				// dataLen comes from the wrapper when it was created and otherwise from the
				// Content-Length header. Division is done in double, so a zero duration prints
				// Infinity rather than throwing; 2048 bytes in 500 ms prints 4096 bytes per
				// second.
				if (responseCode >= 0) {
					int dataLen = (ip == null) ? con.getContentLength() : ip.a();

					System.out.printf(STRINGS[54], Thread.currentThread(), con.getURL().toString(),
							Integer.valueOf(responseCode), con.getContentType(), con.getContentEncoding(),
							Integer.valueOf(con.getContentLength()), Integer.valueOf(dataLen),
							Long.valueOf(lenData),
							Double.valueOf(Double.valueOf(
									timer.getMillisecounds()).doubleValue()
									/ 1000.0),
							Double.valueOf(Double.valueOf(dataLen).doubleValue()
									/ (timer.getMillisecounds() / 1000.0)),
							Double.valueOf(Double.valueOf(lenData).doubleValue() / dataLen));
					// A negative Content-Length means the server sent no length, so the comparison
					// is skipped; a mismatch throws and the bytes already read are not returned.
					if (con.getContentLength() >= 0) {
						if (con.getContentLength() != dataLen) {
							String msg = MessageFormat.format(MessageManager.getMessage(STRINGS[14]),
									Integer.valueOf(dataLen), Integer.valueOf(con.getContentLength()));
							throw new TransportException(msg, 1502);
						}
					}
				}
			}

		} catch (FileNotFoundException e) {
			String msg = MessageFormat.format(MessageManager.getMessage(STRINGS[59]),
					e.getMessage() != null ? e.getMessage() : "");
			throw new TransportException(msg, 1501);
		} catch (Exception e) {
			// Every other failure, including the length mismatch thrown in the inner finally, ends
			// here with code 2999.
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 2999);
		} finally {
			// Closing os a second time after the inner finally is harmless for a FileOutputStream;
			// disconnect releases the connection in every outcome.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (con != null) {
				con.disconnect();
			}
		}

	}

	/**
	 * Sends data as the request body and returns the whole response body; start and end events are
	 * logged around the exchange.
	 */
	public static byte[] postBytes(URL url, byte[] data) throws TransportException {
		LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);
		HttpURLConnection con = null;
		int resp = -1;
		int d = 0;
		Instant start = Instant.now();
		try {
			con = DataReader.openConnection(url, STRINGS[6], true,
					true, false, STRINGS[37],
					ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
			// Content length is taken from data.length, so null data fails here and surfaces as
			// code 2999.
			con.setRequestProperty(STRINGS[3], Integer.toString(data.length));
			try (OutputStream os = con.getOutputStream()) {
				os.write(data);
				os.flush();
			}
			resp = con.getResponseCode();
			byte[] datar = DataReader.readData(con.getInputStream());
			d = datar.length;
			return datar;
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 2999);
		} finally {
			if (con != null) {
				con.disconnect();
			}
			LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);
			// Runs on success and on failure; resp stays -1 and d stays 0 when the exchange failed
			// before they were set.
			System.out.printf(STRINGS[8], Thread.currentThread(), url, Integer.valueOf(resp), Integer.valueOf(d),
					TimeUtils.elapsedSince(start));
		}
	}

	/**
	 * Same exchange as postBytes, with a different method and content type, plus optional Base64
	 * dumps of request and response.
	 */
	public static byte[] postBase64(URL url, byte[] data) throws TransportException {
		HttpURLConnection con = null;
		byte[] datar = null;
		int d = 0;
		int resp = -1;
		Instant start = Instant.now();
		try {
			con = openConnection(url, STRINGS[47], true,
					true, false, STRINGS[2],
					ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
			con.setRequestProperty(STRINGS[56], Integer.toString(data.length));
			if (data != null) {
				// Only when AppSettings.getWidth() is 2 is the full request body printed as
				// Base64, which can be large.
				if (AppSettings.getWidth() == 2) {
					System.out.printf(STRINGS[24], Thread.currentThread(), url, Integer.valueOf(data.length),
							Base64.getEncoder().encodeToString(data));

				}
			}
			try (DataOutputStream os = new DataOutputStream(con.getOutputStream())) {
				os.write(data);
				os.flush();
			}
			resp = con.getResponseCode();
			datar = DataReader.readData(con.getInputStream());
			d = datar.length;
			return datar;
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 2999);
		} finally {
			if (con != null) {
				con.disconnect();
			}
			System.out.printf(STRINGS[35], Thread.currentThread(), url, Integer.valueOf(resp), Integer.valueOf(d),
					TimeUtils.elapsedSince(start));
			// The response is dumped only when at least one byte came back, so a failed call
			// prints nothing here.
			if (d > 0) {
				if (AppSettings.getWidth() == 2) {
					System.out.printf(STRINGS[28], Thread.currentThread(), Base64.getEncoder().encodeToString(datar));

				}
			}
		}
	}

	/**
	 * Reads in 4096-byte chunks until end of stream and closes the stream through the buffered
	 * wrapper; any failure becomes code 2999.
	 */
	public static byte[] readData(InputStream is) throws TransportException {
		byte[] buffer = new byte[4096];
		int readBytes;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (BufferedInputStream bis = new BufferedInputStream(is)) {
			while ((readBytes = bis.read(buffer)) != -1) {
				output.write(buffer, 0, readBytes);
			}
			return output.toByteArray();
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 2999);
		}
	}

	/**
	 * Reads one byte per call and does not close the stream, so the caller keeps ownership of it.
	 */
	public static byte[] readStreamBytes(InputStream is) throws TransportException {
		byte[] buffer = new byte[1];
		int readBytes = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			while ((readBytes = is.read(buffer)) != -1) {
				output.write(buffer, 0, readBytes);
			}

		} catch (EOFException e) {
			System.out.println(STRINGS[16]);
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 2999);
		}
		return output.toByteArray();
	}

	/**
	 * Dispatches on scheme: one entry reads a file, two entries use HTTP fetching and one uses
	 * LDAP; a missing or unmatched scheme falls back to reading the URI path as a file.
	 */
	public static byte[] readData(URI uri) throws TransportException {
		if (ByteUtils.isUnsupported(uri)) {
			throw new TransportException(STRINGS[48], 2999);
		}
		if (uri.getScheme() != null) {
			if (uri.getScheme().equalsIgnoreCase(STRINGS[26])) {
				return readFromFile(uri.getPath());
			}
			if (uri.getScheme().equalsIgnoreCase(STRINGS[32])
					|| uri.getScheme().equalsIgnoreCase(STRINGS[29])) {
				return fetchBytes(uri);
			}
			if (uri.getScheme().equalsIgnoreCase(STRINGS[42])) {
				return readLdapAttribute(uri);
			}
		}
		return readFromFile(uri.getPath());
	}

	/**
	 * Any failure, including a missing attribute whose get returns null, is printed and yields
	 * null rather than an exception.
	 */
	public static byte[] readLdapAttribute(URI uri) {
		try {
			String path = uri.getPath();
			if (path.trim().startsWith("")) {
				path = path.substring(1);
			}
			String ID = uri.getQuery();
			String attrDatas = "";
			String base = "";
			String filter = "";
			String attrType = "";
			if ((ID != null) && (ID.trim().length() > 0)) {
				int idx = ID.indexOf("");
				if (idx != -1) {
					attrDatas = ID.substring(0, idx);
					ID = ID.substring(idx, ID.length());
					if (ID.startsWith(""))
						ID = ID.substring(1);
					idx = ID.indexOf("");
					if (idx != -1) {
						base = ID.substring(0, idx);
						ID = ID.substring(idx, ID.length());
						if (ID.startsWith(""))
							ID = ID.substring(1);
						idx = ID.indexOf("");
						if (idx != -1) {
							filter = ID.substring(0, idx);
							ID = ID.substring(idx, ID.length());
							if (ID.startsWith(""))
								ID = ID.substring(1);
							idx = ID.indexOf("");
							if (idx != -1) {
								attrType = ID.substring(0, idx);
							}
						}
					}
				} else {
					attrDatas = ID;
				}
			}
			// The provider URL is a table prefix followed by the URI host, so the port and scheme
			// of the URI are not used.
			Hashtable<String, String> env = new Hashtable<>();
			env.put(STRINGS[17], STRINGS[39]);
			env.put(STRINGS[4], STRINGS[1] + uri.getHost());
			DirContext ctx = new InitialDirContext(env);
			String attrName = attrDatas;
			String attrIDs[] = new String[1];
			// Two specific attribute names get a suffix appended before lookup; all others are
			// requested as given.
			if ((attrName.trim().equalsIgnoreCase(STRINGS[51]))
					|| (attrName.trim().equalsIgnoreCase(STRINGS[50]))) {
				attrName = attrName + STRINGS[49];
			}
			attrIDs[0] = attrName;
			Attributes attrs = ctx.getAttributes(path, attrIDs);
			NamingEnumeration<String> ids = attrs.getIDs();
			while (ids.hasMore()) {
				ids.next();
			}
			String Nameattr = attrName;
			// The value is cast to byte[], so a text-valued attribute throws ClassCastException
			// and the method returns null.
			return (byte[]) attrs.get(Nameattr).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects every value of the one requested attribute from all entries under baza that match
	 * filter.
	 */
	public static List<byte[]> searchLdapValues(URI uri, String baza, String filter) throws TransportException {
		List<byte[]> returnedValue = new ArrayList<>();
		Hashtable<String, String> env = new Hashtable<>(5);
		env.put(STRINGS[34], STRINGS[46]);
		env.put(STRINGS[11], uri.toString());
		LdapContext ctx = null;
		try {
			ctx = new InitialLdapContext(env, null);
			SearchControls constraints = new SearchControls();
			// Subtree scope matches the base entry and all its descendants, not only direct
			// children.
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			constraints.setReturningAttributes(new String[] { STRINGS[25] });
			NamingEnumeration<SearchResult> results = ctx.search(baza,
					filter, constraints);

			while (results != null) {
				SearchResult si = null;
				if (results.hasMore()) {
					si = results.next();
				} else {
					break;
				}
				Attributes attrs = si.getAttributes();
				NamingEnumeration<?> ae = attrs.getAll();
				while (ae.hasMoreElements()) {
					Attribute attr = (Attribute) ae.next();
					NamingEnumeration<?> vals = attr.getAll();
					while (vals.hasMore()) {
						// Each value is cast to byte[]; a non-binary value throws
						// ClassCastException, which neither catch below handles.
						returnedValue.add((byte[]) vals.next());
					}
				}
			}
		} catch (NameNotFoundException e) {
			// A missing base is not an error here: the trace is printed and the values gathered so
			// far, usually none, are returned.
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 2999);
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception e) {
				// closing errors are ignored
			}
		}
		return returnedValue;
	}

	/**
	 * Makes a single read call, so the result holds at most 4096 bytes and may hold fewer than the
	 * stream has. Returns null when read reports end of stream or zero bytes; a null stream fails
	 * on read and becomes code 1300.
	 */
	public static byte[] readFirstChunk(TransportSource src) throws TransportException {
		byte[] buffer = new byte[4096];
		byte[] response = null;
		int len = DataReader.DEFAULT_VALUE;
		try (InputStream is = openContentStream(src)) {
			len = is.read(buffer, DEFAULT_VALUE, buffer.length);
			if (len <= 0)
				return response;
			response = new byte[len];
			System.arraycopy(buffer, DEFAULT_VALUE, response, DEFAULT_VALUE, len);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 1300);
		}
		return response;
	}

	/**
	 * Inline bytes take priority over the URI; with neither present the result is null.
	 */
	public static byte[] readContent(TransportSource src) throws TransportException {
		if (src.getData() == null) {
			URI uri = src.getUri();
			if (uri == null) {
				return null;
			}
			return readData(uri);
		} else {
			return src.getData();
		}
	}

	/**
	 * Returns null for a null URI and for a URI that is neither local nor remote according to
	 * ByteUtils.
	 */
	public static InputStream openStream(URI uri) throws TransportException {
		byte[] buffer;

		try {
			if (uri == null) {
				return null;
			}
			if (ByteUtils.isUnsupported(uri)) {
				throw new TransportException(STRINGS[23], 2999);
			}
			boolean embeddedContent = ByteUtils.isLocal(uri);
			if (embeddedContent) {
				String scheme = uri.getScheme();
				if (scheme != null) {
					// For a local URI whose scheme starts with the table entry, the path is opened
					// as a zip archive and scanned for the entry whose name equals the URI
					// fragment.
					if (scheme.startsWith(STRINGS[36])) {
						FileInputStream fin = new FileInputStream(uri.getPath());
						ZipInputStream zin = new ZipInputStream(fin);
						ZipEntry ze = zin.getNextEntry();
						while (ze != null) {
							String eName = ze.getName();
							if (eName.equals(uri.getFragment())) {
								// The returned ZipInputStream is positioned at the matched entry,
								// so reading it yields only that entry's bytes and closing it
								// closes the archive file.
								return zin;
							}
							ze = zin.getNextEntry();
						}
						// no archive entry matches the fragment
						return null;
					}
				}
				return new BufferedInputStream(new FileInputStream(uri.getPath()));
			}
			// Remote content is fully downloaded by fetchBytes and wrapped in memory, so the
			// returned stream never blocks on the network.
			if (ByteUtils.isRemote(uri)) {
				buffer = fetchBytes(uri);
				return new ByteArrayInputStream(buffer);
			}
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1300);
		}
		return null;

	}

	/**
	 * Inline data is wrapped without copying decisions of its own; otherwise the URI rules of
	 * openStream apply, including a possible null.
	 */
	public static InputStream openContentStream(TransportSource src) throws TransportException {
		if (src.getData() == null) {
			return openStream(src.getUri());
		} else {
			return new ByteArrayInputStream(src.getData());
		}
	}

	/**
	 * Inline data is hashed directly; a URI is hashed as a stream unless its fragment names an XML
	 * node. Returns null when there is neither data nor URI, or when the node or transform is
	 * missing.
	 */
	public static byte[] readContentDigest(TransportSource dataSource, SupportedDigestAlgorithm alg,
			XmlTransform xmlNodeHolder) throws TransportException {
		InputStream in = null;
		PublicProvider provider = new PublicProvider();
		byte[] digest = null;
		try {
			byte[] content = dataSource.getData();
			if (content != null) {
				digest = provider.hashMessage(dataSource.getData(), alg);
			} else {
				URI dataURI = dataSource.getUri();
				if (dataURI != null) {
					// An empty or absent fragment, or a scheme starting with the table entry,
					// means the whole stream is hashed rather than a selected node.
					if ((dataURI.getFragment() == null) || (dataURI.getFragment().length() == 0)
							|| ((dataURI.getScheme() != null) && dataURI.getScheme().startsWith(STRINGS[12]))) {
						in = openContentStream(dataSource);
						digest = provider.hashMessage(in, alg);
					} else {
						// the fragment selects the XML node to digest
						Node toDigest = XmlUtils.parseNodeFromStream(dataURI.getFragment(),
								openContentStream(dataSource));
						if ((toDigest != null) && (xmlNodeHolder != null)) {
							digest = XmlUtils.digestCanonical(xmlNodeHolder, toDigest, alg);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1300);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// closing errors are ignored
			}
		}
		return digest;
	}

	/**
	 * Returns canonical bytes of the whole XML document, or of the node named by the fragment;
	 * null when that node is not found or xmlNodeHolder is null.
	 */
	public static byte[] extractContent(TransportSource dataSource, XmlTransform xmlNodeHolder)
			throws TransportException, CanonicalizationException,
			NoSuchFieldException, ParserConfigurationException, SAXException {
		byte[] digestable = null;
		InputStream in = null;
		try {
			in = openContentStream(dataSource);

			URI dataURI = dataSource.getUri();

			// With no URI the content is inline data, and the whole parsed document is
			// canonicalized.
			if (dataURI == null) {
				digestable = XmlUtils.canonicalize(xmlNodeHolder, XmlUtils.parseDocument(in));
			} else if ((dataURI.getFragment() == null) || (dataURI.getFragment().length() == 0)) {
				digestable = XmlUtils.canonicalize(xmlNodeHolder, XmlUtils.parseDocument(in));
			} else {
				// The fragment branch parses from a second stream opened on the same source, not
				// from in.
				Node toDigest = XmlUtils.parseNodeFromStream(dataURI.getFragment(),
						openContentStream(dataSource));
				if (toDigest != null) {
					if (xmlNodeHolder != null) {
						digestable = XmlUtils.canonicalize(xmlNodeHolder, toDigest);
					}
				}
			}

		} catch (IOException e1) {
			throw new TransportException(e1.getMessage(), 1300);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// closing errors are ignored
			}
		}

		return digestable;
	}

	/**
	 * Returns the Base64 text itself for small content, but for content above the threshold
	 * returns the bytes of a file locator string instead, so callers must tell the two apart.
	 */
	public static byte[] encodeContentBase64(TransportSource src)
			throws TransportException, ProviderException {
		try (InputStream isa = openContentStream(src)) {
			PublicProvider provider = new PublicProvider();
			// The threshold is 1000 * 1024 = 1,024,000 bytes, as judged by the source's
			// hasAvailableAbove.
			if (src.hasAvailableAbove(1000 * 1024)) {
				// large content is encoded into a temporary file and referenced by its locator
				File temp = FileLocator.createTempFile(STRINGS[55]);
				FileLocator locator = new FileLocator(1, temp);
				try (FileOutputStream string = new FileOutputStream(temp)) {
					provider.binToB64Bytes(isa, string);
				}
				// The locator string is encoded with the platform default charset.
				return locator.toString().getBytes();
			}
			return provider.binToB64Bytes(isa);
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), 1300);
		}
	}

	/**
	 * Configures HTTP and HTTPS proxies from table entries, fetches one table URI and prints its
	 * body decoded with a table charset.
	 */
	public static void main(String[] args) throws Exception {
		ProxyProperties proxy = new ProxyProperties();
		proxy.setProxyHost(STRINGS[15]);
		proxy.setProxyPort(STRINGS[13]);

		ProxyProperties secureProxy = new ProxyProperties();
		// Computed before state changes; with the initial state of 0 this is 0x64 = 100, so a
		// nonzero guard below sets state to 101.
		int code = stateCode();
		secureProxy.setProxyHost(STRINGS[19]);
		secureProxy.setProxyPort(STRINGS[43]);
		ProxyManager manager = ProxyManager.getInstance();
		manager.setProxy(ProxyProtocol.HTTP, proxy);
		manager.setProxy(ProxyProtocol.HTTPS, secureProxy);
		// Installs both proxies process-wide, so the fetch below and any later connection use
		// them.
		manager.setProxyInTheSystem();

		URI url = new URI(STRINGS[40]);
		byte[] responseAsBytes = fetchBytes(url);
		String dane = new String(responseAsBytes, STRINGS[20]);
		System.out.println(dane);
		if (XmlNodeHolder.checkGuard() != 0) {
			DataReader.setState(code + 1);
		}
	}

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Toggles between two values: state equal to DEFAULT_VALUE gives 0x64 (100), any other state
	 * gives 0.
	 */
	public static int stateCode() {
		return (DataReader.getState() == DEFAULT_VALUE) ? 0x64 : DEFAULT_VALUE;
	}

	// unpacks the string table: length-prefixed chunks, each XOR-decoded with its block key
	static {
		// Sixty slots; a table with more chunks would overflow this array during class loading.
		String[] decoded = new String[60];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk's length is given here; each later length is read from the character
		// right after the previous chunk. Trace: index -1 becomes 0, chunk 0..24 is read, index
		// becomes 24, the length is read at 24, and the next chunk starts at 25.
		char chunkLength = '\u0018';
		int index = -1;
		// Resets the shared state counter to 0 every time the class loads.
		setState(0);
		int key = 30;
		boolean lastBlock = false;
		while (true) {
			index++;
			decoded[count++] = decode(packed.substring(index, index + chunkLength), key);
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			// When the first block runs out, its variables are reloaded with the second block, its
			// own first length and key; after the second block the loop stops.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0017';
			index = -1;
			key = 78;
			lastBlock = true;
		}
		STRINGS = decoded;
		// Runs after the table is filled and turns on redirect following for every
		// HttpURLConnection created in the process.
		HttpURLConnection.setFollowRedirects(true);
	}

	/**
	 * Chunks must be non-empty, because the do-while touches the first character before testing
	 * the length.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			// XOR is its own inverse, so the same mixing of key with keyChar(i) both produces and
			// reverses a chunk.
			chars[i] = (char) (chars[i] ^ (key ^ keyChar(i)));
			i++;
		} while (i < chars.length);
		// Interning makes identical decoded entries share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Repeats with period 7 over the position; positions with remainder 6, such as 13, fall
	 * through to the final return.
	 */
	private static char keyChar(int position) {
		switch (position % 7) {
		case 0:
			return '@';
		case 1:
			return 'l';
		case 2:
			return 'H';
		case 3:
			return '.';
		case 4:
			return 'I';
		case 5:
			return 'w';
		}

		return 'z';
	}
}
