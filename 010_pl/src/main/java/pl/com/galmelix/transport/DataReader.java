package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
import java.text.MessageFormat;
import java.util.ArrayList;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.config.settings.BaseSettings;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.XmlDictionary;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogConfigurator;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileLocation;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

public class DataReader {

	public static final int DEFAULT_MODE = 0;

	public static byte[] readFromFile(String filename) throws TransportException {
		return (readData(new File(filename)));
	}

	public static byte[] readData(File file) throws TransportException {

		InputStream is = null;

		try {
			is = new FileInputStream(file);
			return (readData(is));
		} catch (IOException e) {
			throw new TransportException(e.getMessage(), 1300);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ie) {
				}
			}
		}
	}

	public static void configureConnection(HttpURLConnection conn, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String contentType, int connectionTimeout, int readTimeout) throws IOException {
		// Set connection parameters
		conn.setRequestMethod(method);
		conn.setDoInput(doInput);
		conn.setDoOutput(doOutput);
		conn.setUseCaches(useCaches);
		if (method.equalsIgnoreCase(decodedStrings[3])) {
			conn.setRequestProperty(decodedStrings[30], contentType);
		}

		conn.setRequestProperty(decodedStrings[4], decodedStrings[35]);
		conn.setRequestProperty(decodedStrings[13], decodedStrings[16]);

		conn.setConnectTimeout(connectionTimeout);
		conn.setReadTimeout(readTimeout);
	}

	private static HttpURLConnection openConnection(URL url, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String contentType, int connectionTimeout, int readTimeout) throws IOException {

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		configureConnection(conn, method, doInput, doOutput, useCaches, contentType, connectionTimeout, readTimeout);

		return conn;
	}

	private static HttpsURLConnection openHttpsConnection(URL url)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {

		// server certificate and host name are checked by the default SSL settings
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

		return conn;
	}

	private static HttpsURLConnection openSecureConnection(URL url, String method, boolean doInput, boolean doOutput,
			boolean useCaches, String contentType, int connectTimeout, int readTimeout)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {

		HttpsURLConnection conn = openHttpsConnection(url);
		configureConnection(conn, method, doInput, doOutput, useCaches, contentType, connectTimeout, readTimeout);

		return conn;
	}

	public static HttpURLConnection connect(URL url, String method, boolean doInput, boolean doOutput, boolean useCaches,
			String contentType, int connectDataTimeOut, int connectTimeout)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {

		HttpURLConnection conn = null;
		if (url.getProtocol().equalsIgnoreCase(decodedStrings[11])) {
			conn = openConnection(url, method, doInput, doOutput, useCaches, contentType, connectDataTimeOut,
					connectTimeout);
		} else {
			conn = openSecureConnection(url, method, doInput, doOutput, useCaches, contentType, connectDataTimeOut,
					connectTimeout);
		}

		return conn;
	}

	public static HttpURLConnection openUriConnection(URI uri) throws TransportException {

		try {
			URL url = uri.toURL();
			HttpURLConnection conn = connect(url, decodedStrings[9], true, true, false, decodedStrings[19],
					BaseSettings.getConnectTimeout(), BaseSettings.getReadTimeout());
			return conn;
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1999);
		}

	}

	public static byte[] downloadUri(URI uri) throws TransportException {

		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		byte[] ret = null;
		boolean ucompressed_webpage = false;

		int result = -1;
		try {
			Timer timer = new Timer();

			if (TransportCache.isEnabled()) {
				if (!TransportCache.isCached(uri)) {
					os = new BufferedOutputStream(new FileOutputStream(TransportCache.newCacheFile(uri)), 65536);
					ucompressed_webpage = true;
				} else {
					return readData(TransportCache.getCachedFile(uri));
				}
			}

			URL url = uri.toURL();
			conn = connect(url, decodedStrings[29], true, false, false, decodedStrings[15],
					BaseSettings.getConnectTimeout(), BaseSettings.getReadTimeout());
			result = conn.getResponseCode();

			// read the response body
			byte[] buffer = new byte[4096];

			// raw response stream, also used for the received length reported below
			org.mozilla.jss.asn1.a counter = null;
			Long totalByte = new Long(0);
			boolean completed = false;

			try {
				timer.start();

				is = conn.getInputStream();
				counter = new org.mozilla.jss.asn1.a(is);

				if (decodedStrings[49].equals(conn.getContentEncoding())) {
					is = new GZIPInputStream(counter);
				} else if (decodedStrings[42].equals(conn.getContentEncoding())) {
					is = new InflaterInputStream(counter);
				} else {
					is = counter;
				}
				is = new BufferedInputStream(is, 65536);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				if (ucompressed_webpage) {
					int read;
					while ((read = is.read(buffer)) != -1) {
						totalByte += read;
						baos.write(buffer, 0, read);
						os.write(buffer, 0, read);
					}
				} else {
					int read;
					while ((read = is.read(buffer)) != -1) {
						totalByte += read;
						baos.write(buffer, 0, read);
					}
				}

				ret = baos.toByteArray();
				completed = true;

			} finally {

				if (is != null) {
					is.close();
				}

				if (os != null) {
					os.flush();
					os.close();
				}

				timer.stop();

				// report the transfer and compare the received length with Content-Length
				if (result >= 0) {
					int received = counter != null ? counter.a() : conn.getContentLength();
					System.out.printf(decodedStrings[completed ? 25 : 22], conn.getURL().toString(),
							Integer.valueOf(result), conn.getContentType(), conn.getContentEncoding(),
							Integer.valueOf(conn.getContentLength()), Integer.valueOf(received), totalByte,
							Double.valueOf(Double.valueOf(timer.getMillisecounds()).doubleValue() / 1000.0),
							Double.valueOf(Double.valueOf(received).doubleValue()
									/ (timer.getMillisecounds() / 1000.0)),
							Double.valueOf(totalByte.doubleValue() / received));
					if (conn.getContentLength() >= 0 && conn.getContentLength() != received) {
						String lengthMsg = MessageFormat.format(
								MessageManager.getMessage(decodedStrings[completed ? 10 : 43]),
								Integer.valueOf(received), Integer.valueOf(conn.getContentLength()));
						throw new TransportException(lengthMsg, 1502);
					}
				}
			}

		} catch (FileNotFoundException fne) {

			String errorMsg;
			String detailMsg = fne.getMessage();
			if (detailMsg != null) {
				errorMsg = fne.getMessage();
			} else {
				errorMsg = "";
			}

			errorMsg = MessageFormat.format(MessageManager.getMessage(decodedStrings[37]), errorMsg);

			throw new TransportException(errorMsg, 1501);

		} catch (Exception e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 1999);
		} finally {

			if (os != null) {
				try {
					os.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}

			// clean up connection
			if (conn != null) {
				conn.disconnect();
			}

		}

		return ret;
	}

	public static byte[] postBytes(URL url, byte[] bytes) throws TransportException {

		final boolean doInput = true;
		final boolean doOutput = true;
		final boolean useCaches = false;
		int connectTimeOut;
		int transactionTimeOut;
		OutputStream os = null;

		HttpURLConnection conn = null;
		byte[] resp = null;

		LogConfigurator.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);

		try {

			connectTimeOut = BaseSettings.getConnectTimeout();
			transactionTimeOut = BaseSettings.getReadTimeout();

			conn = openConnection(url, decodedStrings[32], doInput, doOutput, useCaches, decodedStrings[27],
					connectTimeOut, transactionTimeOut);
			conn.setRequestProperty(decodedStrings[31], Integer.toString(bytes.length));
			try {
				// write request
				os = conn.getOutputStream();
				os.write(bytes);
				os.flush();
			} finally {
				if (os != null) {
					os.close();
				}
			}

			resp = readData(conn.getInputStream());

		} catch (Exception e2) {
			throw new TransportException(e2.getMessage(), 1999);
		} finally {

			if (conn != null) {
				conn.disconnect();
			}

			LogConfigurator.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);

		}

		return resp;
	}

	public static byte[] postStream(URL url, byte[] bytes) throws TransportException {

		final boolean doInput = true;
		final boolean doOutput = true;
		final boolean useCaches = false;
		int connectTimeOut;
		int transactionTimeOut;

		DataOutputStream wr = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;

		byte[] resp = null;

		try {

			byte[] buffer = new byte[1024];

			connectTimeOut = BaseSettings.getConnectTimeout();
			transactionTimeOut = BaseSettings.getReadTimeout();

			conn = openConnection(url, decodedStrings[32], doInput, doOutput, useCaches, decodedStrings[17],
					connectTimeOut, transactionTimeOut);

			conn.setRequestProperty(decodedStrings[47], Integer.toString(bytes.length));

			wr = new DataOutputStream(conn.getOutputStream());
			wr.write(bytes);
			wr.flush();
			wr.close();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(conn.getInputStream());
			int read = 0;
			while ((read = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			bis.close();

			resp = baos.toByteArray();

		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1999);

		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		return resp;
	}

	public static byte[] readData(InputStream input) throws TransportException {

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			BufferedInputStream bis = new BufferedInputStream(input);

			int read;
			while ((read = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}

			bis.close();
			return (baos.toByteArray());

		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1999);
		}
	}

	public static byte[] readData(URI uri) throws TransportException {

		byte[] b;

		if (ByteUtils.isUnsupported(uri)) {
			throw new TransportException(decodedStrings[20], 1999);
		}

		String scheme = uri.getScheme();
		if (scheme == null) {
			b = readFromFile(uri.getPath());
		} else if (uri.getScheme().equalsIgnoreCase(decodedStrings[34])) {
			b = readFromFile(uri.getPath());
		} else if (uri.getScheme().equalsIgnoreCase(decodedStrings[21])
				|| uri.getScheme().equalsIgnoreCase(decodedStrings[45])) {
			b = downloadUri(uri);
		} else if (uri.getScheme().equalsIgnoreCase(decodedStrings[26])) {
			b = readDirectoryAttribute(uri);
		} else {
			b = readFromFile(uri.getPath());
		}

		return b;
	}

	public static byte[] readDirectoryAttribute(URI uri) {

		try {
			String path = uri.getPath();
			if (path.trim().startsWith("")) {
				path = path.substring(1);
			}
			String query = uri.getQuery();

			String attributeName = "";
			String scope = "";
			String filter = "";
			String extensions = "";
			// For a directory URI the query holds the attribute parameters,
			// otherwise it is empty
			if (query != null && query.trim().length() > 0) {
				int atri = query.indexOf("");
				if (atri != -1) {
					attributeName = query.substring(0, atri);
					String attributePart = query.substring(atri, query.length());
					if (attributePart.startsWith("")) {
						attributePart = attributePart.substring(1);
					}
					atri = attributePart.indexOf("");
					if (atri != -1) {
						scope = attributePart.substring(0, atri);
						attributePart = attributePart.substring(atri, attributePart.length());
						if (attributePart.startsWith("")) {
							attributePart = attributePart.substring(1);
						}
						atri = attributePart.indexOf("");
						if (atri != -1) {
							filter = attributePart.substring(0, atri);
							attributePart = attributePart.substring(atri, attributePart.length());
							if (attributePart.startsWith("")) {
								attributePart = attributePart.substring(1);
							}
							atri = attributePart.indexOf("");
							if (atri != -1) {
								extensions = attributePart.substring(0, atri);
							}
						}
					}
				} else {
					// Old format: the whole query is the attribute name
					attributeName = query;
				}
			}

			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(decodedStrings[39], decodedStrings[7]);
			env.put(decodedStrings[46], decodedStrings[2] + uri.getHost());

			// Wyciągnij atrybut
			DirContext ctx = new InitialDirContext(env);

			if (attributeName.trim().equalsIgnoreCase(decodedStrings[33])
					|| attributeName.trim().equalsIgnoreCase(decodedStrings[5])) {
				attributeName = attributeName + decodedStrings[8];
			}
			// executing the query
			Attributes attrs = ctx.getAttributes(path, new String[] {attributeName});
			NamingEnumeration listing = attrs.getIDs();

			while (listing.hasMore()) {
				String attr = (String) listing.next();

			}

			// reading the attribute value
			byte[] data_in_attr = (byte[]) attrs.get(attributeName).get();

			return data_in_attr;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<byte[]> listLdapValues(URI uri, String searchBase, String filter) throws TransportException {

		List<byte[]> ret = new ArrayList<byte[]>();

		final Hashtable<String,String> env = new Hashtable<String,String>(5);
		env.put(decodedStrings[12], decodedStrings[38]);
		env.put(decodedStrings[6], uri.toString());
		LdapContext context = null;
		try {
			context = new InitialLdapContext(env, null);
			// Initialize the search control
			final SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			final String[] attributeFilter = { decodedStrings[1] };
			controls.setReturningAttributes(attributeFilter);

			final NamingEnumeration<SearchResult> enumeration = context.search(searchBase, filter, controls);
			while (enumeration != null && enumeration.hasMore()) {
				Attributes attributes = enumeration.next().getAttributes();
				NamingEnumeration<? extends Attribute> attrs = attributes.getAll();

				while (attrs.hasMoreElements()) {
					NamingEnumeration<?> atName = attrs.next().getAll();
					while (atName.hasMore()) {
						ret.add((byte[]) atName.next());
					}
				}
			}
		} catch (NameNotFoundException ne) {
			ne.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 1999);
		} finally {
			try {
				if (context != null) {
					context.close();
				}
			} catch (Exception e) {
			}
		}

		return ret;
	}

	public static byte[] readContent(Resource res) throws TransportException {

		InputStream is = null;
		byte[] buffer;

		try {
			is = openContentStream(res);

			// Read at most the first 4096 bytes
			buffer = new byte[1024 * 4];
			int read = is.read(buffer, 0, buffer.length);
			if (read > 0) {
				byte[] b = new byte[read];
				System.arraycopy(buffer, 0, b, 0, read);
				return b;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new TransportException(e.getMessage(), 1300);
		} finally {

			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}

		}

		return null;
	}

	public static byte[] readPayload(Resource res) throws TransportException {

		if (res.getData() != null)
			return res.getData();

		URI uri = res.getUri();
		if (uri != null) {
			return readData(uri);
		}

		return null;
	}

	public static void main(String args[]) throws Exception {
		ProxyProperties http = new ProxyProperties();
		http.setProxyHost(decodedStrings[44]);
		http.setProxyPort(decodedStrings[18]);
		ProxyProperties https = new ProxyProperties();
		https.setProxyHost(decodedStrings[23]);
		https.setProxyPort(decodedStrings[24]);
		ProxyManager man = ProxyManager.getInstance();
		man.setProxy(ProxyProtocol.HTTP, http);
		man.setProxy(ProxyProtocol.HTTPS, https);
		man.setProxyInTheSystem();

		Object o = null;
		byte[] data = DataReader.downloadUri(new URI(decodedStrings[14]));
		String page25 = new String(data, decodedStrings[41]);
		System.out.println(page25);
	}

	public static InputStream openStream(URI uri) throws TransportException {

		InputStream is = null;

		try {

			if (uri == null) {
				return null;
			}

			boolean b;
			if (ByteUtils.isUnsupported(uri)) {
				throw new TransportException(decodedStrings[40], 1999);
			} else {
				b = ByteUtils.isLocal(uri);
			}

			if (b) {

				if ((uri.getScheme() != null) && (uri.getScheme().startsWith(decodedStrings[36]))) {

					FileInputStream fis = new FileInputStream(uri.getPath());
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry entry = zis.getNextEntry();

					while (entry != null) {
						String name = entry.getName();
						if (name.equals(uri.getFragment())) {
							return (zis);
						}
						entry = zis.getNextEntry();
					}

				} else {
					is = new BufferedInputStream(new FileInputStream(uri.getPath()));
				}

			} else {

				b = ByteUtils.isRemote(uri);
				if (b) {
					byte[] buffer = downloadUri(uri);
					is = new ByteArrayInputStream(buffer);
				}
			}

		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1300);
		}

		return is;
	}

	public static InputStream openContentStream(Resource res) throws TransportException {

		if (res.getData() != null) {
			return new ByteArrayInputStream(res.getData());
		}

		return openStream(res.getUri());

	}

	public static byte[] digest(Resource resource, SupportedDigestAlgorithm digestAlg, XmlDictionary dictionary)
			throws TransportException {

		PublicProvider provider = new PublicProvider();

		InputStream in = null;
		byte[] digestData = null;
		
		try {

			byte[] data = resource.getData();
			if (data != null) {
				digestData = provider.hashMessage(data, digestAlg);
			} else {

				URI uri = resource.getUri();
				if ((uri != null) && ((uri.getFragment() == null) || (uri.getFragment().length() == 0))) {
					in = openContentStream(resource);
					digestData = provider.hashMessage(in, digestAlg);
				} else if ((uri != null) && (uri.getScheme() != null)
						&& uri.getScheme().startsWith(decodedStrings[0])) {
					in = openContentStream(resource);
					digestData = provider.hashMessage(in, digestAlg);
				} else {

					if (uri == null)
						return null;

					Node node = XmlUtils.parseNodeFromStream(uri.getFragment(), openContentStream(resource));
					if (node == null)
						return null;

					if (dictionary == null)
						return null;

					digestData = XmlUtils.digestCanonical(dictionary, node, digestAlg);
				}
			}

		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1300);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		return digestData;
	}

	public static byte[] computeXmlDigest(Resource resource, XmlDictionary dictionary) throws TransportException,
			CanonicalizationException, NoSuchFieldException, ParserConfigurationException, SAXException {

		Node node = null;
		InputStream in = null;
		byte[] digestData = null;

		try {

			in = openContentStream(resource);
			URI uri = resource.getUri();
			if (uri == null) {
				digestData = XmlUtils.canonicalize(dictionary, XmlUtils.parseDocument(in));
			} else if (uri.getFragment() == null || uri.getFragment().length() == 0) {
				digestData = XmlUtils.canonicalize(dictionary, XmlUtils.parseDocument(in));
			} else {

				node = XmlUtils.parseNodeFromStream(uri.getFragment(), openContentStream(resource));
				if (node == null)
					return null;

				if (dictionary == null)
					return null;

				digestData = XmlUtils.canonicalize(dictionary, node);

			}

		} catch (IOException e) {
			throw new TransportException(e.getMessage(), 1300);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		return digestData;
	}

	public static byte[] encodeBase64(Resource resource) throws TransportException, ProviderException {

		InputStream in = null;

		try {

			in = openContentStream(resource);
			PublicProvider provider = new PublicProvider();

			if (resource.hasAvailableBytesAbove(1024000)) {
				File file = FileLocation.createTempFile(decodedStrings[28]);
				FileLocation location = new FileLocation(1, file);
				OutputStream os = new FileOutputStream(file);
				provider.binToB64Bytes(in, os);
				os.close();
				return location.toString().getBytes();
			} else {
				return provider.binToB64Bytes(in);
			}

		} catch (IOException e) {
			throw new TransportException(e.getMessage(), 1300);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

	}
	public static void setCurrentTag(String currentTag) {
		DataReader.currentTag = currentTag;
	}
	public static String getCurrentTag() {
		return currentTag;
	}
	private static String currentTag;
	private static final String[] decodedStrings;
	static {
		String[] strings = new String[50];
		int stringIndex = 0;

		String sourceString = "";
		int sourceLength = "".length();
		setCurrentTag("");
		char chunkLength = '\u0003';
		int position = -1;
		int key = 95;
		boolean lastSource = false;

		// Each chunk is XOR-decoded; the first chunk is 3 characters long,
		// every following chunk's length is the character preceding it
		while (true) {
			position++;
			char[] chars = sourceString.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0: mask = 81; break;
				case 1: mask = 116; break;
				case 2: mask = 63; break;
				case 3: mask = 55; break;
				case 4: mask = 50; break;
				case 5: mask = 49; break;
				default: mask = 125; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			strings[stringIndex++] = new String(chars).intern();

			if ((position += chunkLength) < sourceLength) {
				chunkLength = sourceString.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			sourceString = "";
			sourceLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			key = 120;
			lastSource = true;
		}
		decodedStrings = strings;
		HttpURLConnection.setFollowRedirects(true);
	}
}
