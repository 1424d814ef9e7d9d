/*
 * Reads raw bytes from local files, archive entries, HTTP and HTTPS URLs (with an optional file
 * cache) and LDAP directories, and builds digests, serialized XML and Base64 encodings of a
 * TransportResource's content. Every call goes through static methods: readData(URI), openStream
 * and openInputStream route by scheme to readFromFile, fetchAndCache or readLdapAttribute, and the
 * digest and encoding methods take their input from openInputStream. HTTP connections are all
 * built by configureConnection, which must run before the request is sent. Header names, request
 * methods, message keys and report formats come from a string table that the static initializer
 * fills once, when the class loads.
 */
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

import pl.com.galmelix.cache.CacheUtils;
import pl.com.galmelix.config.settings.ConnectionSettings;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.EventLogger;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlFileLocator;
import pl.com.galmelix.xml.Options;
import org.apache.xml.security.c14n.CanonicalizationException;

public class DataReader {

	public static final int NONE  = 0x0;

	/**
	 * Static and shared by every caller; the initializer sets it to null, and it changes only
	 * through setState.
	 */
	private static AbstractXmlNode[] state;//State for AbstractXmlNode

	/**
	 * Filled once by the static initializer and read only by fixed index, so each index used below
	 * depends on the order in which the entries are produced.
	 */
	private static final String[] strings;

	static {
		// Runs before the table is built, so state starts as an explicit null.
		setState(null);
		// Decodes the string table from two packed blobs; the first entry length is fixed,
		// every further entry is preceded by its length.
		String[] table = new String[57];
		// Number of entries stored so far; it also gives the next free slot, so the two blobs
		// together must not produce more than 57 entries.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int entryLength = 24;
		// Starts at -1 because the loop increments first: the first entry begins at index 0, and
		// each later entry begins one past the character that holds its length.
		int position = -1;
		int key = 70;
		// Set once the second blob has been consumed; running out of characters after that ends
		// the loop.
		boolean lastBlob = false;
		while (true) {
			position++;
			// With length 24 at position 0, this takes characters 0 to 23; position then becomes
			// 24, the character there supplies the next length, and the next entry starts at 25.
			char[] chars = packed.substring(position, position + entryLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character index, and each is combined
				// with the current blob's key.
				switch (index % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 76;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned, so equal entries share one String instance.
			table[count++] = new String(chars).intern();
			position += entryLength;
			if (position < packedLength) {
				entryLength = packed.charAt(position);
				continue;
			}
			// The first blob is exhausted; switch to the second, which has its own first-entry
			// length and key, and restart the position at -1.
			if (lastBlob) {
				break;
			}
			lastBlob = true;
			packed = "";
			packedLength = packed.length();
			entryLength = 23;
			position = -1;
			key = 23;
		}
		strings = table;
		// A static, JVM-wide default that applies to every HttpURLConnection created afterwards,
		// not only those opened here.
		HttpURLConnection.setFollowRedirects(true);
	}
	
	public static byte[] readFromFile(String path) throws TransportException {
		return readData(new File(path));
	}
	
	/**
	 * The stream is closed by try-with-resources; any IOException, including a missing file,
	 * becomes code 1300 carrying only the original message.
	 */
	public static byte[] readData(File file) throws TransportException {

		try (InputStream in = new FileInputStream(file)) {
			return readData(in);
		} catch (IOException ex) {
			throw new TransportException(ex.getMessage(), 1300);
		}
	}
	
	/**
	 * Must be applied before the connection is made, because the platform rejects method and
	 * header changes once it is connected; an unknown method fails in setRequestMethod with a
	 * ProtocolException.
	 */
	public static void configureConnection( HttpURLConnection connection,
											String method, 
											boolean useInput, 
											boolean useOutput, 
											boolean cache,
											String type,
											int connectionTimeout,
											int readTimeout) throws IOException{
		connection.setRequestMethod(method);
		
		connection.setDoInput(useInput);
		connection.setDoOutput(useOutput);
		connection.setUseCaches(cache);
		
		// The type argument is sent only when the method matches strings[45], the method postData
		// uses; for any other method it is ignored.
		if(method.equalsIgnoreCase(strings[45])) {	connection.setRequestProperty(strings[28] , type); }
		
		// These two headers are added to every connection built here, whatever the method.
		connection.setRequestProperty(strings[43], strings[24]);
		
		connection.setRequestProperty(strings[32], strings[36]);
		
		// Especifies connection timeout, the milliseconds to wait for a connection to establish
		connection.setConnectTimeout(connectionTimeout);

		// Especifies read timeout, the milliseconds to wait for a response once connected
		connection.setReadTimeout(readTimeout);
	}
	/**
	 * The cast requires an HTTP-family URL; sendAndReceive and postData call this directly and so
	 * skip the protocol test in openConnectionFor.
	 */
	private static HttpURLConnection openConnection(
			URL url, 
			String method, 
			boolean useInput, 
			boolean useOutput, 
			boolean cache,
			String type,
			int connectionTimeout,
			int readTimeout) throws IOException{
		
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		
		configureConnection(connection, method, useInput, useOutput, cache, type, connectionTimeout, readTimeout);

		return connection;
	}
	
	/**
	 * A new SSLContext is created on each call; init with null managers falls back to the
	 * platform's default key and trust managers.
	 */
	private static HttpsURLConnection openSecureConnection(URL url) throws IOException,
	NoSuchAlgorithmException,
	KeyManagementException {

		SSLContext sc = SSLContext.getInstance(strings[9]);
		// Default trust managers: server certificates and host names are verified
		sc.init(null, null, new SecureRandom());
		
		// Replaces the default factory for all later HttpsURLConnections in the JVM, not just the
		// one returned here.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
		
		return connection;
	}
	
	private static HttpsURLConnection openHttpsConnection (
			URL url, 
			String method, 
			boolean useInput,
			boolean useOutput,
			boolean cache,
			String type,
			int connectionTimeout,
			int readTimeout) throws IOException,
	KeyManagementException,
	NoSuchAlgorithmException {
		
		// The socket factory is installed before configuration, so the returned connection picks
		// it up when it connects.
		HttpsURLConnection connection = openSecureConnection(url);
		

		configureConnection(connection, method, useInput, useOutput, cache, type, connectionTimeout, readTimeout);

		return connection;
	}
	
	/**
	 * Open a https connection if necessary, configure it and return for the
	 * URL given.
	 */
	public static HttpURLConnection openConnectionFor(URL url, 
			String method,
			boolean doInput,
			boolean doOutput,
			boolean useCache,
			String type,
			int connectionTimeout,
			int readTimeout) throws IOException,
	KeyManagementException,
	NoSuchAlgorithmException {
		// Only the protocol equal to strings[4] takes the plain path; every other protocol goes
		// through openHttpsConnection, whose cast needs the URL to yield an HttpsURLConnection.
		if (url.getProtocol().equalsIgnoreCase(strings[4])) {
			return openConnection(url, 
					method, 
					doInput, 
					doOutput, 
					useCache,
					type,
					connectionTimeout,
					readTimeout);
		}
		return openHttpsConnection(url, 
				method,
				doInput,
				doOutput,
				useCache,
				type,
				connectionTimeout,
				readTimeout);
	}
	
	/**
	 * Open connection for given Uri.
	 */
	public static HttpURLConnection openUriConnection(URI uri) throws TransportException {
		// Returns the connection configured but not yet connected; the caller sends the request
		// and must disconnect. Any failure, including a URI that cannot become a URL, becomes code
		// 2999.
		HttpURLConnection connection = null;
		try {
			URL url = uri.toURL();		
			connection = openConnectionFor(url, 
					strings[39], 
					true,
					true,
					false,
					strings[12],				 		
					ConnectionSettings.getConnectTimeout(),
					ConnectionSettings.getReadTimeout());
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage(), 2999);
		}
		return connection;
	}
	
	/**
	 * A cached copy is returned when caching is enabled and the URI is present in the cache.
	 * Otherwise the body is downloaded, decompressed according to Content-Encoding, kept in memory
	 * and, when caching is enabled, written to the cache file at the same time. A transfer report
	 * is then printed.
	 */
	public static byte[] fetchAndCache(URI uri) throws TransportException {
		
		HttpURLConnection connection = null;
		byte[] buffer = null;
		InputStream in = null;
		OutputStream cache = null;
		Long bytesReaded = 0L;
		boolean received = false;
		try {	
			Timer timer = new Timer();
			boolean useCache = FileCache.isEnabled();
			if(!useCache || !FileCache.isCached(uri)) {
				if (useCache) {
					// The cache file is opened before the request, with a 64 KiB buffer, so that
					// chunks can be written as they arrive.
					cache = new BufferedOutputStream(new FileOutputStream(FileCache.cacheFile(uri)), 0x10000);
				}
				URL url = uri.toURL();
				connection = openConnectionFor( url, 
						strings[27],
						true,
						false,
						false,
						strings[42],
						ConnectionSettings.getConnectTimeout(),
						ConnectionSettings.getReadTimeout());
				// Sends the request. For a 404 or 410 status, the getInputStream call below throws
				// FileNotFoundException, which is reported as 1501.
				int statuscode = connection.getResponseCode();
				// Used as a 4096-byte scratch buffer for reading, then replaced by the complete
				// body once the read finishes.
				buffer = new byte[4096];
				org.mozilla.jss.asn1.a limitedis = null;
				try {
					timer.start();
					in = connection.getInputStream();
					limitedis = new org.mozilla.jss.asn1.a(in);
					// The comparison is called on the table string, so a missing Content-Encoding
					// (null) falls through to the raw stream.
					if(strings[7].equals(connection.getContentEncoding())){
						in = new GZIPInputStream(limitedis);
					} else if(strings[23].equals(connection.getContentEncoding())){
						in = new InflaterInputStream(limitedis);
					} else {
						in = limitedis;
					}
					in = new BufferedInputStream(in, 0x10000);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					int chunk;
					// The cache test is made once rather than per chunk; in both loops every chunk
					// goes to memory, and in the second it also goes to the cache file.
					if (cache == null) {
						while ((chunk = in.read(buffer)) != -1) {
							bytesReaded+=chunk; 
							bao.write(buffer, 0, chunk);
						}
					} else {
						while ((chunk = in.read(buffer)) != -1) {
							bytesReaded+=chunk;
							bao.write(buffer, 0, chunk);
							cache.write(buffer, 0, chunk);
						}
					}
					buffer = bao.toByteArray();
					received = true;
				} finally {
					if (in != null) in.close();
					if (cache != null) {
						cache.flush();
						cache.close();
					}
					timer.stop();

					// the report format and message key differ between a completed and a failed transfer
					if (statuscode >= 0) {
						// When the wrapper was never created, because getInputStream threw, the
						// server's declared length is used instead.
						int osize = (limitedis == null ? 
								connection.getContentLength() : 
									limitedis.a());

						// The rates use double division, so a zero elapsed time or a zero osize
						// yields Infinity or NaN instead of throwing. For example, osize 8192 over
						// 2000 ms prints 2.0 seconds and 4096 per second.
						System.out.printf(received ? strings[49] : strings[53], 
							Thread.currentThread(),
							connection.getURL().toString(),
							statuscode,
							connection.getContentType(),
							connection.getContentEncoding(),
							connection.getContentLength(),
							osize,
							bytesReaded,
							timer.getMillisecounds()/1000.0,
							osize/(timer.getMillisecounds()/1000.0),
							bytesReaded/(double)osize);
						// Checked only when the server declared a length (getContentLength is -1
						// otherwise). Because the exception is thrown inside a finally block, it
						// replaces any exception already propagating from the read.
						if (connection.getContentLength() >= 0  && 
								osize != connection.getContentLength()) {
							String message = MessageFormat.format(MessageManager.getMessage(received ? strings[55] : strings[13]), osize, connection.getContentLength());

							throw new TransportException(message, 1502);
						}
					}
				}
			} else {
				// The cached path never opens a connection, so connection stays null for the outer
				// finally.
				buffer = readData(FileCache.getCachedFile(uri));
			}
		} catch (FileNotFoundException ex) {
			// An exception message can be null; an empty detail is substituted before formatting.
			String details = (ex.getMessage() != null ? ex.getMessage() : ""); 
			String msg = MessageFormat.format(MessageManager.getMessage(strings[8]), details);
			throw new TransportException(msg, 1501);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new TransportException(ex.getMessage(), 2999);
		} finally {
			if (cache != null) {
				try {
					cache.close();
				} catch (IOException ex) { ex.printStackTrace(); }
			}
			// Disconnecting releases the connection whether the method succeeded or failed.
			if (connection != null) connection.disconnect();
		}    

		return buffer;
	}
	
	/**
	 * Sends a byte array via HTTP and then returns the response as byte array
	 */
	public static byte[] sendAndReceive(URL url, byte[] bytesOut) throws TransportException {
		// Sends the whole body with method strings[15] and reads the full response. A report line
		// is printed in every case: on failure statuscode stays -1 and osize stays 0.
		byte[] bytesIn = null;
		HttpURLConnection connection = null;
		int statuscode = -1;
		int osize = 0;
		boolean completed = false;
    	EventLogger.log(Level.INFO, LogEvent.READ_TIMESTAMP_START);
    	Instant start = Instant.now();
    	try {
			connection = openConnection( url, 
					strings[15],
					true,
					true,
					false,
					strings[18],
					ConnectionSettings.getConnectTimeout(),
					ConnectionSettings.getReadTimeout());
			// bytesOut.length is read here, so a null body fails at this point and becomes code
			// 2999.
			connection.setRequestProperty(strings[52], Integer.toString(bytesOut.length));
			// The output stream is closed before getResponseCode, so the request is complete
			// before the response is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytesOut);
				out.flush();
			}
			statuscode = connection.getResponseCode();
			// An error status makes getInputStream throw, which ends up as code 2999 with that
			// message.
			bytesIn = readData(connection.getInputStream());
			osize = bytesIn.length;
			completed = true;
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage(), 2999);
		} finally {
			if (connection != null) 
				connection.disconnect();
			EventLogger.log(Level.INFO, LogEvent.READ_TIMESTAMP_END);
			// the report format differs between a completed and a failed exchange
	   		System.out.printf(completed ? strings[40] : strings[26], 
	    			Thread.currentThread(),
	    			url,
	    			statuscode,
	    			osize,
	    			CacheUtils.formatElapsed(start));
		}
		return bytesIn;
	}
	
	/**
	 * Sends a byte array via HTTP and then returns the response as byte array
	 */
	public static byte[] postData(URL url, byte[] bytesOut) throws TransportException {
		// Same exchange as sendAndReceive, with method strings[45] and no event logging. When
		// Settings2.getMaxSize() returns 2, the request and response bodies are also printed
		// Base64-encoded.
		byte[] bytesIn = null;
		HttpURLConnection connection = null;
		int statuscode = -1;
		int osize = 0;
		boolean completed = false;
    	Instant start = Instant.now();
    	try {
			connection = openConnection( url, 
					strings[45],
					true,
					true,
					false,
					strings[19],
					ConnectionSettings.getConnectTimeout(),
					ConnectionSettings.getReadTimeout());
			// Because the method is strings[45], configureConnection has also sent strings[19] as
			// the type header.
			connection.setRequestProperty(strings[31], Integer.toString(bytesOut.length));
    		if (bytesOut != null) {
    			if(Settings2.getMaxSize() == 2) {
    				System.out.printf(strings[21], 
    						Thread.currentThread(),
    						url,
    						bytesOut.length, 
    						Base64.getEncoder().encodeToString(bytesOut)
    						);
    			}
    		}
			try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
				out.write(bytesOut);
				out.flush();
			}
			statuscode = connection.getResponseCode();
			bytesIn = readData(connection.getInputStream());
			osize = bytesIn.length;
			completed = true;
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage(), 2999);
		} finally {
			if (connection != null) 
				connection.disconnect();
			// the report formats differ between a completed and a failed exchange
	   		System.out.printf(completed ? strings[5] : strings[30], 
	    			Thread.currentThread(),
	    			url,
	    			statuscode,
	    			osize,
	    			CacheUtils.formatElapsed(start));
	   		// The response dump happens only when a non-empty body was read.
	   		if(osize>0 && Settings2.getMaxSize() == 2) {
	    		System.out.printf(completed ? strings[56] : strings[0], 
					    	Thread.currentThread(),
					    	Base64.getEncoder().encodeToString(bytesIn));
	    	}
		}
		return bytesIn;
	}
	
	/**
	 * Drains the stream to its end and closes it through the BufferedInputStream, so the caller's
	 * stream is closed on return. An empty stream yields a zero-length array, not null; any error
	 * becomes code 2999.
	 */
	public static byte[] readData(InputStream in) throws TransportException {

       byte[] buffer = null;
   
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			try (BufferedInputStream bin = new BufferedInputStream(in)) {
				byte[] buf = new byte[4096];
				int chunk = 0;
				while ((chunk = bin.read(buf)) != -1) {
					out.write(buf, 0, chunk);
				}
				buffer = out.toByteArray();
			}
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage(), 2999);
		}
		return buffer;
	}
	
	/**
	 * Reads data of from a Uri according to scheme.
	 */
	public static byte[] readData(URI uri) throws TransportException {
		byte[] buffer = null;
		
		if (ByteUtils.isUnsupported(uri)) {
			throw new TransportException(strings[47], 2999);
		}
		
		String scheme = null;
		
		// A URI with no scheme, such as data/x.bin, has getPath "data/x.bin", and File resolves it
		// against the working directory.
		if ((scheme = uri.getScheme()) == null || uri.getScheme().equalsIgnoreCase(strings[1])) {
			scheme = uri.getPath();
			buffer = readFromFile(scheme);
		}
		else if (uri.getScheme().equalsIgnoreCase(strings[50]) ||
				uri.getScheme().equalsIgnoreCase(strings[33])) {
			buffer = fetchAndCache(uri);
		}
		else if (uri.getScheme().equalsIgnoreCase(strings[11])) {
			buffer = readLdapAttribute(uri);
		}
		else {
			scheme = uri.getPath(); 
			buffer = readFromFile(scheme); 
		}
		
		return buffer;
	}
	
	/**
	 * Reads data from a URI denoting ldap attribute.
	 */
	public static byte[] readLdapAttribute(URI uri) {
		
		byte[] buffer = null;
		
		try {			
			final String schemeldap  = uri.getPath();

			String dn = (!schemeldap.trim().startsWith("") ? schemeldap : schemeldap.substring(1));
			String par  = uri.getQuery();
			String atributo = "";
			String ADServ = "";
			String ADPort = "";
			String ADuser = "";
	
			if(par != null && par.trim().length() > 0){  
				int inicioAD, finAD;
				inicioAD = par.indexOf(""); 
				if(inicioAD != -1){
					 atributo = par.substring(0,inicioAD);
					 ADServ = par.substring(inicioAD, par.length());
					 if (ADServ.startsWith("")) ADServ = ADServ.substring(1);
					 finAD = ADServ.indexOf("");
					 if(finAD != -1){
						 ADServ.substring(0, finAD);
						 ADPort = ADServ.substring(finAD, ADServ.length());
						 if (ADPort.startsWith("")) ADPort = ADPort.substring(1);
						 finAD = ADPort.indexOf("");
						 if (finAD != -1) {
							 ADPort.substring(0, finAD);
							 ADuser = ADPort.substring(finAD, ADPort.length());
							 if (ADuser.startsWith("")) ADuser = ADuser.substring(1);
							 finAD = ADuser.indexOf("");
							 if (finAD != -1) {
								 ADuser.substring(0, finAD);
							 }
						 }
					 }
				} else {
					atributo = par;
				}
			}
			
			// Set up the environment for creating the initial context
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(strings[14], strings[54]);
			// Only uri.getHost() is appended to strings[25]; the URI's port is not read here.
			env.put(strings[41], 
					strings[25] + uri.getHost() );
		
			// Create the initial directory context
			DirContext ctx = new InitialDirContext(env);
	
			// Ask for the requested attribute of the object
			String attraux = atributo.trim();
			// For these two attribute names strings[16] is appended, and the extended name is used
			// both in the request and in attrs.get below.
			if (attraux.equalsIgnoreCase(strings[48]) || atributo.trim().equalsIgnoreCase(strings[22])) {
		    	atributo = atributo + strings[16];
			}
			String[] specs = {atributo};
			Attributes attrs = ctx.getAttributes(dn, specs);
			for (NamingEnumeration<String> ae = attrs.getIDs(); ae.hasMore();) {
				String attr = (String)ae.next();
			}		
			// If the attribute is absent, attrs.get returns null and the call throws; a value that
			// is not a byte[] fails the cast. Either way the catch below returns null.
			buffer = (byte[])attrs.get(atributo).get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return buffer;
	}

	/**
	 * Search for LDAP entries on looked up object Uri.
	 */
	public static List<byte[]> searchLdapValues(URI uri, String searchBase, String searchFilter) throws TransportException {
        List<byte[]> values = new ArrayList<byte[]>();

		Hashtable<String, String> env = new Hashtable<String, String>(5);
		env.put(strings[38], strings[10]);
		String url = uri.toString();
		env.put(strings[37], url);
		LdapContext ctx = null;
		try {
	        ctx = new InitialLdapContext(env, null);
	        SearchControls controls = new SearchControls();
	        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	        controls.setReturningAttributes(new String[]{strings[34]});
	        NamingEnumeration<?> results = ctx.search(searchBase, searchFilter, controls);
	
	        while (results != null && results.hasMore()) {
	            SearchResult sr = (SearchResult) results.next();
	            Attributes attrs = sr.getAttributes();
	            NamingEnumeration<? extends Attribute> myEnum = attrs.getAll();
	            while (myEnum.hasMoreElements()) {
	            	NamingEnumeration<?> ne = myEnum.next().getAll();
	            	while (ne.hasMore()) {
	            		byte[] value = (byte[])ne.next();
	            		values.add(value);
	            	}
	            }
	        }
		} catch (NameNotFoundException ex) {
			ex.printStackTrace();
		} catch (NamingException ex) {
			ex.printStackTrace();
			throw new TransportException(ex.getMessage(), 2999);
		} finally {
			try {
		    	// Closing is attempted whatever happened, and errors from close are discarded.
		    	if (ctx != null) 
		    		ctx.close();
			}
		    catch (Exception ex) { /* ignored */ }
	    }
		return values;
	}
	
	/**
	 * Reads first block from stream limited by 4096 bytes.
	 */
	public static byte[] readFirstBlock(TransportResource contentSource) throws TransportException {
		byte[] buffer = null;
        try(InputStream in = openInputStream(contentSource)){
            byte[] buf = new byte[4096];
            int totalRead;
            totalRead = in.read(buf,0,buf.length);
            if (totalRead > 0) {
            	buffer = new byte[totalRead];
            	System.arraycopy(buf,0,buffer,0,totalRead);
            }
        }catch (Exception ex) {
        	ex.printStackTrace();
        	throw new TransportException(ex.getMessage(), 1300);
        }
		
		return buffer;
	}
	
	/**
	 * Lees uit contentsource wat er uit komt.
	 */
	public static byte[] readContent(TransportResource contentSource) throws TransportException {
		byte[] content = null;
		
		if (contentSource.getData() != null) {
			content = contentSource.getData(); 
		}
		else {
			URI ref = contentSource.getUri();
			if (ref != null) {
				content = readData(ref);
			}
		}
		return content;
	}
	
	/**
	 * Opens an InputStream for the uri given.
	 */
	public static InputStream openStream(URI uri) throws TransportException{
		InputStream is = null;
		
		try {
			if (uri == null) return null;
			
			if (ByteUtils.isUnsupported(uri)) 
				throw new TransportException(strings[35], 2999);
			
			boolean isLocal = ByteUtils.isLocal(uri);
			if (isLocal) {
				String scheme = uri.getScheme();
				if (scheme != null) {
					scheme = uri.getScheme();
					// For this scheme the path is an archive; the returned ZipInputStream is
					// positioned at the entry whose name equals the URI fragment, so reads yield
					// only that entry's bytes. If no entry matches, the result is null.
					if (scheme.startsWith(strings[6])) {
						// Read the entry named by the fragment from the archive
						FileInputStream fis = new FileInputStream(uri.getPath());
						ZipInputStream zis = new ZipInputStream(fis);
						ZipEntry ze = zis.getNextEntry();
						while (ze != null) {
							String filename = ze.getName();
							if (filename.equals(uri.getFragment())) {
								return zis;
							}
							ze = zis.getNextEntry();
						}
						return null;
					}
				}
				return new BufferedInputStream(new FileInputStream(uri.getPath()));
			}
			else {
				boolean isRemote = ByteUtils.isRemote(uri);
				if (!isRemote) return null;
			}
			// A remote resource is read fully into memory through fetchAndCache (which uses the
			// cache when it is enabled) before it is wrapped as a stream.
			byte[] data = fetchAndCache(uri);
			is = new ByteArrayInputStream(data);
			return is;
		} catch (Exception e) {
			throw new TransportException(e.getMessage(), 1300);
		}

	}
	
	/**
	 * Open the inputstream on the contentSource given.
	 */
	public static InputStream openInputStream(TransportResource contentSource) throws TransportException{
		return (contentSource.getData() != null ?
				new ByteArrayInputStream(contentSource.getData()) :
				openStream(contentSource.getUri()));
	}
	
	/**
	 * Compute digest on object depending on the TransportResource type.
	 */
	public static byte[] computeDigest(TransportResource contentSource, SupportedDigestAlgorithm algo, CanonicalizationMethods supported) throws TransportException {
		byte[] hash = null;
		PublicProvider provider = new PublicProvider();
		InputStream in = null;
		try {
			if (contentSource.getData() == null) {
				
				URI ref = contentSource.getUri();
				
				if (ref != null && (ref.getFragment() == null || ref.getFragment().length() == 0 ||
					(ref.getScheme() != null && ref.getScheme().startsWith(strings[17])))) {
					in = openInputStream(contentSource);
					hash = provider.hashMessage(in, algo);
				}
				else {
					// A null ref also reaches this branch, because the first test requires ref to
					// be non-null, and then null is returned.
					if (ref == null) return hash;

					Node node = Options.parseNodeFromStream(ref.getFragment(), openInputStream(contentSource));
					// Without a matching node or a canonicalization method no digest is computed,
					// and null is returned.
					if (node == null || supported == null) return hash;
					
					hash = Options.digestNode(supported, node, algo);
				}
			}
			else {
					byte[] bytes =  contentSource.getData();
					hash = provider.hashMessage(bytes, algo);
			}
		} catch (Exception ex) {
			throw new TransportException(ex.getMessage(), 1300);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex) { /* ignored */ }
		}
		return hash;
	}
	
	/**
	 * Parses the content of the TransportResource given as XML and serializes the
	 * whole document, or the node named by the fragment of its uri.
	 */
	public static byte[] readSignedData(TransportResource contentSource, CanonicalizationMethods supported) 
	throws TransportException, 
	       CanonicalizationException, 
	       NoSuchFieldException, 
	       ParserConfigurationException, 
	       SAXException {
		InputStream in  = null;
		byte[] data = null;
		try {
			in = openInputStream(contentSource);
			URI uri = contentSource.getUri();
			if (uri == null) {
				data = Options.serializeNode(supported, Options.parseDocumentFromStream(in));
			}
			
			if (uri != null && (uri.getFragment() == null || uri.getFragment().length() == 0)) {
				data = Options.serializeNode(supported, Options.parseDocumentFromStream(in));
				return data;
			}
			
			if (uri == null) return data;
			
			Node node = Options.parseNodeFromStream(uri.getFragment(), openInputStream(contentSource));
			if (node == null || supported == null) return data;
			data = Options.serializeNode(supported, node);
		} catch (IOException ex) {
			throw new TransportException(ex.getMessage(), 1300);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex) { /* ignored */ }
		}
		
		return data;
	}
	
	/**
	 * Reads the content from the TransportResource given and encodes it in base64.
	 * Large content is written to a temporary file and the reference to that
	 * file is returned instead.
	 */
	public static byte[] readBase64Content(TransportResource contentSource) 
	throws TransportException, ProviderException {
		byte[] bytes = null;
		try(InputStream in  = openInputStream(contentSource);
		){			
			PublicProvider provider = new PublicProvider();
		    // Above this threshold the Base64 text goes to a temporary file. The returned bytes
		    // are then the locator's string form in the platform default charset, not the encoded
		    // content.
		    if (contentSource.isLargerThan(1024000)) {
		    	File outFile = XmlFileLocator.createTempFile(strings[3]);
		    	XmlFileLocator reference = new XmlFileLocator(1, outFile);
		    	
                try(FileOutputStream out = new FileOutputStream(outFile);
                ){
		            provider.binToB64Bytes(in, out);
		    	}
			    bytes = reference.toString().getBytes();
		    }
		    else {
		    	bytes = provider.binToB64Bytes(in);
		    }
		} catch (IOException ex) {
			throw new TransportException(ex.getMessage(), 1300);
		}
		return bytes;
	}
	
    /**
     * Installs HTTP and HTTPS proxies system-wide through ProxyManager, then fetches strings[46]
     * through fetchAndCache, decodes it with charset strings[20] and prints it. Finally, if
     * AbstractXmlNode's own state is null, this class's state is set to a new two-element array.
     */
    public static void main(String[] args) throws Exception {
        ProxyProperties httpProps = new ProxyProperties();
        httpProps.setProxyHost(strings[44]);
        httpProps.setProxyPort(strings[29]);
 
        ProxyProperties httpsProps = new ProxyProperties();
        httpsProps.setProxyHost(strings[51]);
        httpsProps.setProxyPort(strings[2]);
 
        ProxyManager pm = ProxyManager.getInstance();
        pm.setProxy(ProxyProtocol.HTTP, httpProps);
        pm.setProxy(ProxyProtocol.HTTPS, httpsProps);
 
        pm.setProxyInTheSystem();
 
        byte[] fich = fetchAndCache(new URI(strings[46]));
    	String str = new String(fich, strings[20]);
    	System.out.println(str);
    	if (AbstractXmlNode.getState() == null) {
    		setState(new AbstractXmlNode[2]);
    	}
    }

	/**
	 * Stores the given reference as is; callers share the same array.
	 */
	public static void setState(AbstractXmlNode[] state) {
		DataReader.state = state;
	}

	public static AbstractXmlNode[] getState() {
		return state;
	}

}
