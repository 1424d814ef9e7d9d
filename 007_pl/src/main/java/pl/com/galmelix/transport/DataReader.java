/*
 * Reads resource bytes from local files, zip entries, HTTP(S) URLs with an optional file cache,
 * and directory attributes, and builds digests, canonical XML and Base64 from a DataSource.
 * readData(URI) picks the reader by URI scheme, openStream and openStreamFor supply streams to the
 * hashing, canonicalization and Base64 helpers, and readContent prefers in-memory bytes over the
 * URI. Every connection the class opens passes through configureConnection, which takes header
 * names and values, like most literals here, from the static strings table. The class initializer
 * fills that table before any method runs and also turns on redirect following for every
 * HttpURLConnection in the JVM.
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
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.log.AppLogger;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.settings.net.ConnectionSettings;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileSource;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

public class DataReader {

    /**
     * Used in readDirectoryAttribute as the length a trimmed query must exceed before it is split.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Holds 51 entries filled once by the static initializer; methods read them by index as header
     * names and values, request methods, scheme names, message keys and printf formats, so an
     * index change here shifts meaning everywhere it is used.
     */
    private static final String strings[] = new String[51];
    /**
     * One plain static value shared by every caller in the JVM; it is only read and written
     * through the accessors below.
     */
    private static String currentTag;

    static {
        setCurrentTag("");
        // decodes the string table from two packed blocks
        String packed = "";
        // Each pass of the loop turns one length-prefixed segment of the packed text into one
        // entry; the first segment has a fixed length and every later segment's length is the
        // character that follows the previous segment.
        int packedLength = packed.length();
        int partLength = 12;
        // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first segment
        // and, on later passes, step over the length character.
        int pos = -1;
        // Each character is XORed with key ^ mask, where mask cycles through seven values by
        // position within the segment; for example position 8 gives 8 % 7 = 1, mask 126, and with
        // key 85 the XOR value is 85 ^ 126 = 43.
        int key = 85;
        int index = 0;
        boolean secondPart = false;
        while (true) {
            pos++;
            // Trace for the first block: characters 0 to 11 form the first segment, pos then
            // becomes 12, charAt(12) supplies the next length, and the next pass starts at 13.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // XOR with the same value is its own inverse, so applying it once restores each
                // character.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // index grows across both blocks, so together they may hold at most 51 segments or the
            // array store fails during class initialization.
            strings[index++] = new String(chars).intern();
            // More characters remain in the current block, so the character at pos is read as the
            // next segment length.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // The second block has been consumed, so the table is complete.
            if (secondPart) {
                break;
            }
            // Switches to the second block, which uses its own starting length of 24 and key 56
            // while index keeps counting on from the first block.
            packed = "";
            packedLength = packed.length();
            partLength = 24;
            pos = -1;
            key = 56;
            secondPart = true;
        }
        // A static switch that affects every HttpURLConnection created anywhere in this JVM, not
        // only the ones opened here.
        HttpURLConnection.setFollowRedirects(true);
    }

    public static byte[] readFromFile(String fileName) throws TransportException {
        // Treats the name as a path on the local file system, relative to the working directory
        // when not absolute.
        return readData(new File(fileName));
    }

    /**
     * Reads a whole file into memory; failure to open it is reported as TransportException code
     * 1300, and an error while closing is ignored.
     */
    public static byte[] readData(File file) throws TransportException {
        byte[] content = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The stream is closed twice, here by readData(InputStream) and again in the finally
            // block; a second close of a FileInputStream has no further effect.
            content = readData(in);
        } catch (IOException ioe) {
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
            }
        }
        return content;
    }

    /**
     * Only configures the request; nothing is sent, so it must run before the connection is
     * connected, since HttpURLConnection refuses request properties after that.
     */
    public static void configureConnection(HttpURLConnection connection, String method, boolean doinput, boolean dooutput,
                                           boolean usecaches, String contentType, int connectionTimeout, int readTimeout)
            throws IOException {
        connection.setRequestMethod(method);
        connection.setDoInput(doinput);
        connection.setDoOutput(dooutput);
        connection.setUseCaches(usecaches);
        // The content type header is set only when the method matches this table entry, compared
        // case-insensitively, so for other methods the contentType argument is ignored.
        if (method.equalsIgnoreCase(strings[14])) {
            connection.setRequestProperty(strings[0], contentType);
        }
        // Two fixed request properties are sent on every request regardless of method.
        connection.setRequestProperty(strings[50], strings[8]);
        connection.setRequestProperty(strings[46], strings[19]);
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static HttpURLConnection openConnection(URL url, String method, boolean doinput, boolean dooutput,
                                                    boolean usecaches, String contentType, int connectionTimeout,
                                                    int readTimeout) throws IOException {
        // The cast succeeds only when the URL's protocol handler returns an HttpURLConnection; any
        // other kind fails with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        configureConnection(connection, method, doinput, dooutput, usecaches, contentType,
                connectionTimeout, readTimeout);
        return connection;
    }

    private static HttpsURLConnection openTrustingConnection(URL url) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {
        // Only casts the connection opened for the URL; a protocol whose handler returns anything
        // else fails with ClassCastException.
        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
        return https;
    }

    /**
     * Method opens and configures an HTTPS connection.
     *
     * @param url               <code>URL</code> to a resource
     * @param method            request method
     * @param connectionTimeout connection timeout
     * @param readTimeout       read timeout
     * @return <code>HttpsURLConnection</code>
     */
    private static HttpsURLConnection openHttpsConnection(URL url, String method, boolean doinput,
                                                          boolean dooutput, boolean usecaches, String contentType, int connectionTimeout,
                                                          int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection connection = null;
        connection = openTrustingConnection(url);
        configureConnection(connection, method, doinput, dooutput, usecaches, contentType,
                connectionTimeout, readTimeout);
        return connection;
    }

    /**
     * Opens and configures a connection to the given <code>URL</code>. A URL whose protocol does not
     * match the plain one is opened as an HTTPS connection.
     *
     * @param url               <code>URL</code> to a resource
     * @param method            request method
     * @param connectionTimeout connection timeout
     * @param readTimeout       read timeout
     * @return opened connection
     */
    public static HttpURLConnection openUrlConnection(URL url, String method, boolean doinput,
                                                      boolean dooutput, boolean usecaches, String contentType, int connectionTimeout,
                                                      int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection conn = null;
        // The protocol is compared case-insensitively with one table entry; every other protocol
        // goes down the HTTPS path, so for example an ftp URL ends in a ClassCastException there.
        if (url.getProtocol().equalsIgnoreCase(strings[45])) {
            conn = openConnection(url, method, doinput, dooutput, usecaches,
                    contentType, connectionTimeout, readTimeout);
        } else {
            conn = openHttpsConnection(url, method, doinput, dooutput, usecaches,
                    contentType, connectionTimeout, readTimeout);
        }
        return conn;
    }

    /**
     * Method opens a connection to the resource of the given <code>URI</code>.
     *
     * @param uri resource location
     * @return opened connection
     * @throws TransportException when the connection can not be opened
     */
    public static HttpURLConnection openUriConnection(URI uri) throws TransportException {
        // opening connection
        URL url = null;
        // The returned connection is configured but not yet connected; the caller owns it and must
        // disconnect it.
        HttpURLConnection conn = null;
        try {
            // toURL throws IllegalArgumentException for a URI that is not absolute, which the
            // catch below turns into code 2999 like any other failure.
            url = uri.toURL();
            conn = openUrlConnection(url, strings[6], true,
                    true, false, strings[7],
                    ConnectionSettings.getConnectTimeout(),
                    ConnectionSettings.getReadTimeout());
        } catch (Exception e) {
            TransportException te = new TransportException(e.getMessage(),
                    2999);
            throw te;
        }
        return conn;
    }

    /**
     * Method downloads the resource of the given <code>URI</code>, or reads it from the cache when
     * caching is enabled and the resource is cached. Downloaded data is also written to the cache file.
     *
     * @param uri <code>URI</code> with download location
     * @return downloaded data bytes
     * @throws TransportException when reading fails
     */
    public static byte[] downloadData(URI uri) throws TransportException {
        URL url = null;
        OutputStream fileOutputStream = null;
        HttpURLConnection conn = null;
        byte[] response = null;
        try {
            Timer timer = new Timer();
            // The cache is used only when it is enabled and already holds this URI; otherwise the
            // resource is downloaded and written to its cache file at the same time.
            boolean cacheResponse = UriResolver.isCacheEnabled();
            if (cacheResponse) {
                cacheResponse = UriResolver.isCached(uri);
            }
            if (cacheResponse) {
                response = readData(UriResolver.getCached(uri));
            } else {
                // The cache file is created or truncated here, before any request is made, and
                // gets a 64 KiB buffer.
                fileOutputStream = new BufferedOutputStream(new FileOutputStream(
                        UriResolver.getCacheFile(uri)),
                        65536);
                url = uri.toURL();
                // A read-only request: input enabled, output disabled, caches off, timeouts from
                // ConnectionSettings.
                conn = openUrlConnection(url, strings[18], true, false, false, strings[41],
                        ConnectionSettings.getConnectTimeout(),
                        ConnectionSettings.getReadTimeout());
                // getResponseCode connects and sends the request; for an error status
                // HttpURLConnection makes getInputStream throw, for 404 a FileNotFoundException,
                // which reaches the 1501 handler below.
                int responseCode = conn.getResponseCode();
                // setting buffer for downloading operation
                byte[] bytes = new byte[4096];
                // Stays null when getInputStream throws, and the report below then falls back to
                // the declared content length.
                org.mozilla.jss.asn1.a countingStream = null;
                InputStream is = null;
                int bytesRead = 0;
                long bytesReadTotal = 0;
                // Set only after the whole body has been read, so the report in the finally block
                // can tell a finished read from an interrupted one.
                boolean completed = false;

                // invoking read operation
                try {
                    timer.start();
                    is = conn.getInputStream();
                    countingStream = new org.mozilla.jss.asn1.a(is);
                    // wrap the stream according to the content encoding
                    if (strings[16].equals(conn.getContentEncoding())) {
                        is = new GZIPInputStream(countingStream);
                    } else if (strings[28].equals(conn.getContentEncoding())) {
                        is = new InflaterInputStream(countingStream);
                    } else {
                        is = countingStream;
                    }
                    is = new BufferedInputStream(is, 65536);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // read data from web page
                    if (fileOutputStream == null) {
                        // bytesReadTotal counts bytes after any content decoding, because it is
                        // taken from the wrapped stream.
                        while ((bytesRead = is.read(bytes)) != -1) {
                            bytesReadTotal += bytesRead;
                            baos.write(bytes, 0, bytesRead);
                        }
                    } else {
                        // Each chunk goes both to the in-memory buffer that becomes the result and
                        // to the cache file, so the whole body is held in memory as well.
                        while ((bytesRead = is.read(bytes)) != -1) {
                            bytesReadTotal += bytesRead;
                            baos.write(bytes, 0, bytesRead);
                            fileOutputStream.write(bytes, 0, bytesRead);
                        }
                    }
                    response = baos.toByteArray();
                    completed = true;
                } finally {
                    // Closing the outermost stream also closes the decoder and the stream wrapped
                    // under it.
                    if (is != null) {
                        is.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    timer.stop();
                    // getResponseCode returns -1 when the reply is not valid HTTP, and in that
                    // case no report or length check is made.
                    if (responseCode >= 0) {
                        // Either the server's declared length, which is -1 when unknown, or the
                        // value reported by the wrapping stream.
                        int bytesWritten = countingStream == null ? conn.getContentLength() : countingStream.a();
                        // completed and failed reads report with separate messages
                        System.out.printf(completed ? strings[9] : strings[4],
                                conn.getURL().toString(),
                                responseCode,
                                conn.getContentType(),
                                conn.getContentEncoding(),
                                conn.getContentLength(),
                                bytesWritten,
                                bytesReadTotal,
                                ((double) (timer.getMillisecounds()) / 1000.0),
                                ((double) bytesWritten / (timer.getMillisecounds() / 1000.0)),
                                ((double) bytesReadTotal / bytesWritten));
                        // A declared length of -1 skips the check; for example 5000 declared
                        // against 4800 counted throws with code 1502, and since this throw comes
                        // from a finally block it replaces any exception raised while reading.
                        if (conn.getContentLength() >= 0 && conn.getContentLength() != bytesWritten) {
                            String messPartern = MessageManager.getMessage(completed ? strings[36] : strings[13]);
                            String msg = MessageFormat.format(messPartern, bytesWritten, conn.getContentLength());
                            // This exception is thrown inside the outer try, so the generic catch
                            // below turns it into a new TransportException with the same message
                            // and code 2999.
                            TransportException tce = new TransportException(msg, 1502);
                            throw tce;
                        }
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            // Raised either when the cache file cannot be created or by a 404 response; it becomes
            // code 1501 with the message text as the file name.
            String fileName = fnfe.getMessage() != null ? fnfe.getMessage() : "";
            String messPartern = MessageManager.getMessage(strings[24]);
            String msg = MessageFormat.format(messPartern, fileName);
            TransportException te = new TransportException(msg,
                    1501);
            throw te;
        } catch (Exception e) {
            e.printStackTrace();
            TransportException te = new TransportException(e.getMessage(),
                    2999);
            throw te;
        } finally {
            // Covers the case where the cache file was opened but the inner try was never reached,
            // for example when opening the connection or reading the response code failed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Sends the bytes as a request body and returns the whole response; the two log events bracket
     * the exchange and the end event is logged even on failure.
     */
    public static byte[] postBytes(URL url, byte[] content) throws TransportException {
        byte[] response = null;
        AppLogger.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);
        HttpURLConnection conn = null;
        try {
            // Request method and content type come from table entries 29 and 48, and the length
            // header set next carries content.length, so a null content fails with a
            // NullPointerException mapped to code 2999.
            conn = openConnection(url, strings[29], true, true, false, strings[48],
                    ConnectionSettings.getConnectTimeout(),
                    ConnectionSettings.getReadTimeout());
            conn.setRequestProperty(strings[25], Integer.toString(content.length));
            OutputStream os = null;
            try {
                // The body must be fully written and the stream closed before the response stream
                // is requested.
                os = conn.getOutputStream();
                os.write(content);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            // readData closes the response stream; any failure, including its own
            // TransportException, is rewrapped here with code 2999.
            response = readData(conn.getInputStream());
        } catch (Exception e) {
            TransportException te = new TransportException(e.getMessage(),
                    2999);
            throw te;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            AppLogger.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);
        }
        return response;
    }

    /**
     * Sends the bytes with the method from table entry 14, the one for which configureConnection
     * sets the content type, and returns the response body.
     */
    public static byte[] postData(URL url, byte[] content) throws TransportException {
        byte[] response = null;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, strings[14], true, true, false, strings[21],
                    ConnectionSettings.getConnectTimeout(),
                    ConnectionSettings.getReadTimeout());
            conn.setRequestProperty(strings[27], Integer.toString(content.length));
            DataOutputStream dos = new DataOutputStream(
                    conn.getOutputStream()
            );
            dos.write(content);
            dos.flush();
            dos.close();
            // getResponseCode completes the exchange, so the printed code is known before the body
            // is read.
            System.out.printf(strings[40],
                    url, conn.getResponseCode());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int bytesRead = 0;
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            while ((bytesRead = bis.read(bytes)) != -1) {
                baos.write(bytes, 0, bytesRead);
            }
            bis.close();
            response = baos.toByteArray();
        } catch (Exception e) {
            TransportException te = new TransportException(e.getMessage(),
                    2999);
            throw te;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads the stream to its end and closes it, so the caller's stream cannot be used afterwards;
     * a null stream fails with a NullPointerException reported as code 2999.
     */
    public static byte[] readData(InputStream inputStream) throws TransportException {
        byte[] content = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            while ((bytesRead = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            bis.close();
            content = baos.toByteArray();
        } catch (Exception e) {
            TransportException te = new TransportException(e.getMessage(),
                    2999);
            throw te;
        }
        return content;
    }

    /**
     * Reads the resource of the given <code>URI</code> from a file, a remote location or a directory
     * depending on its scheme.
     *
     * @param uri resource location
     * @return resource bytes
     * @throws TransportException when reading fails
     */
    public static byte[] readData(URI uri) throws TransportException {
        // Chooses the reader by URI scheme; for example a relative URI such as a/b.xml has no
        // scheme and is read as a local file.
        byte[] bytes = null;
        // reject URIs that can not be read here
        if (ByteUtils.isUnsupported(uri)) {
            String msg = strings[47];
            throw new TransportException(msg, 2999);
        }
        // now we distinguish different possibilities for download
        if (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase(strings[39])) {
            bytes = readFromFile(uri.getPath());
        } else if (uri.getScheme().equalsIgnoreCase(strings[44]) ||
                uri.getScheme().equalsIgnoreCase(strings[26])
        ) {
            bytes = downloadData(uri);
        } else if (uri.getScheme().equalsIgnoreCase(strings[42])) {
            bytes = readDirectoryAttribute(uri);
        } else {
            // Any other scheme falls back to reading the URI path as a local file.
            bytes = readFromFile(uri.getPath());
        }
        return bytes;
    }

    /**
     * Reads a binary attribute of the directory entry named by the path of the given <code>URI</code>.
     * The attribute id is taken from the query.
     *
     * @param url directory <code>URI</code>
     * @return attribute value or <code>null</code> when it can not be read
     */
    public static byte[] readDirectoryAttribute(URI url) {
        // Every failure, including a missing attribute or a value that is not a byte array, is
        // printed and ends with null, so callers must check the result.
        byte[] data = null;
        try {
            // The first character of the path is removed before it is used as the entry name; an
            // empty or null path makes this throw and the method return null.
            String contextString = url.getPath();
            if (contextString.trim().startsWith("")) {
                contextString = contextString.substring(1);
            }
            String baseContext = url.getQuery();
            String ou = "";
            String o = "";
            String c = "";
            String cn = "";
            int posOu = -1;
            int posO = -1;
            int posC = -1;
            int posCN = -1;
            String temp = "";
            // The query is split into pieces only when it has visible characters; ou becomes the
            // attribute id requested below, and with no query it stays empty.
            if (baseContext != null && baseContext.trim().length() > ZERO_VALUE) {
                posOu = baseContext.indexOf("");
                if (posOu == -1) {
                    ou = baseContext;
                } else {
                    ou = baseContext.substring(0, posOu);
                    temp = baseContext.substring(posOu, baseContext.length());
                    if (temp.startsWith("")) {
                        temp = temp.substring(1);
                    }
                    posO = temp.indexOf("");
                    if (posO != -1) {
                        o = temp.substring(0, posO);
                        temp = temp.substring(posO, temp.length());
                        if (temp.startsWith("")) {
                            temp = temp.substring(1);
                        }
                        posC = temp.indexOf("");
                        if (posC != -1) {
                            c = temp.substring(0, posC);
                            temp = temp.substring(posC, temp.length());
                            if (temp.startsWith("")) {
                                temp = temp.substring(1);
                            }
                            posCN = temp.indexOf("");
                            if (posCN != -1) {
                                cn = temp.substring(0, posCN);
                            }
                        }
                    }
                }
            }

            Hashtable env = new Hashtable();
            // Context factory and provider URL are table entries; only the host of the URI is
            // appended to the URL prefix.
            env.put(strings[5], strings[33]);
            String hostUrl = strings[32]
                    + url.getHost();
            env.put(strings[49], hostUrl);
            // creating initial context
            DirContext ctx = new InitialDirContext(env);
            // retrieve attribute by ID
            if (ou.trim().equalsIgnoreCase(strings[22]) ||
                    ou.trim().equalsIgnoreCase(strings[30])) {
                ou = ou + strings[11];
            }
            String attrIDs[] = new String[1];
            attrIDs[0] = ou;
            // Only the single attribute id in ou is asked for.
            Attributes attrs = ctx.getAttributes(contextString, attrIDs);
            NamingEnumeration answer = attrs.getIDs();
            // iterate attributes
            while (answer.hasMore()) {
                String attrID = (String) answer.next();
            }
            Attribute attr = attrs.get(ou);
            // The value must already be a byte array; any other type throws ClassCastException,
            // which the catch turns into null.
            data = (byte[]) attr.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Searches the directory for entries matching the filter and collects all values of their
     * returned attributes.
     *
     * @param host    directory location
     * @param context base context for searching
     * @param filter  search filter
     * @return collected attribute values
     * @throws TransportException when the search fails
     */
    public static List<byte[]> searchLdapAttributes(URI host, String context, String filter) throws TransportException {
        // Collects every value of every returned attribute over all matching entries, in the order
        // the directory returns them.
        List<byte[]> attributes = new ArrayList<byte[]>();
        // Create the initial directory context
        Hashtable env = new Hashtable(5);
        env.put(strings[2], strings[34]);
        env.put(strings[37], host.toString());
        LdapContext ctx = null;
        try {
            ctx = new InitialLdapContext(env, null);
            // Specify the ids of the attributes to return
            SearchControls sc = new SearchControls();
            // Subtree scope searches the base context and all entries below it, and only the
            // attribute id from table entry 38 is returned.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] attIDs = {strings[38]};
            sc.setReturningAttributes(attIDs);
            // Search entries
            NamingEnumeration results = ctx.search(context, filter, sc);
            SearchResult srl = null;
            // ne is the same enumeration as results, so the loop stops on a null result or when
            // the directory has no more entries.
            for (NamingEnumeration ne = results; ne != null && results.hasMore(); ) {
                srl = (SearchResult) results.next();
                Attributes attrs = srl.getAttributes();
                NamingEnumeration attrIDs = attrs.getAll();
                while (attrIDs.hasMoreElements()) {
                    Attribute att = (Attribute) attrIDs.next();
                    NamingEnumeration values = att.getAll();
                    // collect all values
                    while (values.hasMore()) {
                        // Values must be byte arrays; any other type throws ClassCastException,
                        // which is not a NamingException and leaves the method unwrapped.
                        attributes.add((byte[]) values.next());
                    }
                }
            }
        } catch (NameNotFoundException nnfe) {
            // A missing name is not an error here: the method returns the values gathered so far,
            // possibly none.
            nnfe.printStackTrace();
        } catch (NamingException nme) {
            nme.printStackTrace();
            TransportException te =
                    new TransportException(nme.getMessage(), 2999);
            throw te;
        } finally {
            // The context is closed on every path, and errors while closing are ignored.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                }
            }
        }
        return attributes;
    }

    /**
     * Method returns at most the first <code>4096</code> bytes of the given data source.
     *
     * @param data data source
     * @return leading bytes or <code>null</code> when nothing was read
     * @throws TransportException when reading fails
     */
    public static byte[] readHeadBytes(DataSource data) throws TransportException {
        // A stream that cannot be opened or read, including a null one, ends as TransportException
        // code 1300.
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = openStreamFor(data);
            byte[] token = new byte[4096];
            // Only one read call is made, so fewer than 4096 bytes may come back even when the
            // source is longer; for example a slow network stream may yield 1200 bytes.
            int tokenLenght = is.read(token, 0, 4096);
            // A read of 0 or -1 leaves bytes null; otherwise it is trimmed to exactly the count
            // read.
            if (tokenLenght > 0) {
                bytes = new byte[tokenLenght];
                System.arraycopy(token, 0, bytes, 0, tokenLenght);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TransportException te =
                    new TransportException(e.getMessage(), 1300);
            throw te;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    /**
     * Method returns the data bytes of the given source.
     *
     * @param data data source
     * @return data bytes
     * @throws TransportException when reading fails
     */
    public static byte[] readContent(DataSource data) throws TransportException {
        byte[] bytes = null;
        // In-memory bytes win over the URI; with neither set the result is null.
        if (data.getBytes() != null) {
            bytes = data.getBytes();
        } else {
            URI uri = data.getUri();
            if (uri != null) {
                bytes = readData(uri);
            }
        }
        return bytes;
    }

    /**
     * Opens input stream to the resource of the <code>URI</code>.
     *
     * @param uri resource location
     * @return input stream for reading
     * @throws TransportException when the stream can not be opened
     */
    public static InputStream openStream(URI uri) throws TransportException {
        // A null URI gives a null stream rather than an exception, and so do the unmatched cases
        // below.
        if (uri == null) return null;
        InputStream is = null;
        boolean matches = false;
        try {
            // Any TransportException thrown in this try is caught below and rewrapped with the
            // same message and code 1300.
            matches = ByteUtils.isUnsupported(uri);
            if (matches) {
                String msg = strings[35];
                throw new TransportException(msg, 2999);
            }
            matches = ByteUtils.isLocal(uri);
            if (matches) {
                // For a scheme starting with this table entry, the path names a zip file and the
                // fragment names the entry; for example path /tmp/a.zip with fragment doc.xml
                // yields entry doc.xml.
                if (uri.getScheme() != null && uri.getScheme().startsWith(strings[17])) {
                    // searching for the given entry indicated in the fragment
                    FileInputStream fis = new FileInputStream(uri.getPath());
                    ZipInputStream zis = new ZipInputStream(fis);
                    ZipEntry entry = zis.getNextEntry();
                    while (entry != null) {
                        String entryName = entry.getName();
                        if (entryName.equals(uri.getFragment())) {
                            // The returned ZipInputStream is positioned at the matched entry, so
                            // reading ends at that entry's end.
                            return zis;
                        }
                        entry = zis.getNextEntry();
                    }
                    // no entry matches the fragment
                    return null;
                }
                return new BufferedInputStream(new FileInputStream(uri.getPath()));
            }
            // examine whether the resource has to be downloaded
            matches = ByteUtils.isRemote(uri);
            if (!matches) {
                return null;
            }
            // A remote resource is fully downloaded, or taken from the cache, before the stream is
            // returned.
            byte[] content = downloadData(uri);
            is = new ByteArrayInputStream(content);
        } catch (Exception e) {
            TransportException te =
                    new TransportException(e.getMessage(), 1300);
            throw te;
        }
        return is;
    }

    public static InputStream openStreamFor(DataSource data) throws TransportException {
        InputStream is = null;
        // In-memory bytes take priority; otherwise openStream decides and may return null.
        if (data.getBytes() == null) {
            is = openStream(data.getUri());
        } else {
            is = new ByteArrayInputStream(data.getBytes());
        }
        return is;
    }

    /**
     * Method returns hash of the input data/stream. When the <code>URI</code> of the data names a
     * fragment, the matching XML node is canonicalized and digested.
     *
     * @param data      input data
     * @param algorithm digest algorithm
     * @param cm        canonicalization resolver for XML data
     * @return hash value
     */
    public static byte[] readXmlContent(DataSource data, SupportedDigestAlgorithm algorithm, CanonicalizationMethods cm)
            throws TransportException {
        // Three cases: in-memory bytes are hashed directly, a URI without a fragment or with the
        // scheme prefix from table entry 12 is hashed as a stream, and any other fragment selects
        // one XML node to canonicalize and digest.
        PublicProvider pp = new PublicProvider();
        byte[] bytes = null;
        InputStream inputStream = null;
        try {
            byte[] content = data.getBytes();
            if (content == null) {
                URI uri = data.getUri();
                // An empty fragment counts as no fragment, so the whole resource is hashed.
                if (uri != null && (uri.getFragment() == null || uri.getFragment().length() == 0)) {
                    inputStream = openStreamFor(data);
                    bytes = pp.hashMessage(inputStream, algorithm);
                } else if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith(strings[12])) {
                    inputStream = openStreamFor(data);
                    bytes = pp.hashMessage(inputStream, algorithm);
                } else if (uri != null) {
                    // case of fragment
                    // in such case we have to cut partial node content first
                    Node node = XmlUtils.findNodeByAttribute(uri.getFragment(), openStreamFor(data));
                    // now we are left with one DOM node to canonicalize
                    if (node != null && cm != null) {
                        bytes = XmlUtils.digestCanonical(cm, node, algorithm);
                    }
                }
            } else {
                // simplest case - take what is given
                bytes = pp.hashMessage(data.getBytes(), algorithm);
            }
        } catch (Exception e) {
            // Every failure, including a TransportException from opening the stream, is rewrapped
            // with code 1300.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    /**
     * Method returns the canonicalized XML content of the data. When the <code>URI</code> of the data
     * names a fragment, only the matching node is canonicalized.
     *
     * @param data input data
     * @param cm   canonicalization resolver for XML data
     * @return canonicalized content
     */
    public static byte[] readCanonicalXml(DataSource data, CanonicalizationMethods cm) throws TransportException,
            CanonicalizationException, NoSuchFieldException, ParserConfigurationException, SAXException {
        byte[] bytes = null;
        InputStream inputStream = null;
        try {
            // The stream is opened before the cases are chosen, so a source that cannot be opened
            // fails even in the fragment case.
            inputStream = openStreamFor(data);
            URI uri = data.getUri();
            if (uri == null) {
                // Without a URI the data bytes are parsed as a whole document; only IOException is
                // turned into code 1300, while parser and canonicalization exceptions reach the
                // caller.
                bytes = XmlUtils.canonicalizeNode(cm, XmlUtils.parseDocument(inputStream));
            } else if (uri.getFragment() == null || uri.getFragment().length() == 0) {
                bytes = XmlUtils.canonicalizeNode(cm, XmlUtils.parseDocument(inputStream));
            } else {
                // The fragment case opens a second stream of the same data for the node search.
                Node node = XmlUtils.findNodeByAttribute(uri.getFragment(), openStreamFor(data));
                if (node != null && cm != null) {
                    bytes = XmlUtils.canonicalizeNode(cm, node);
                }
            }
        } catch (IOException ioe) {
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    public static byte[] readAsBase64(DataSource data) throws TransportException, ProviderException {
        byte[] bytes = null;
        InputStream inputStream = null;
        // first we read as a stream
        try {
            inputStream = openStreamFor(data);
            PublicProvider pp = new PublicProvider();
            // The threshold is 10240 * 100 = 1,024,000 bytes; larger data is encoded by streaming
            // into a temporary file instead of into memory.
            boolean accordance = data.isLargerThan(10240 * 100);
            // large data is encoded into a temporary file
            if (accordance) {
                File appTempFile = FileSource.createTempFile(strings[15]);
                FileSource fs = new FileSource(1, appTempFile);
                FileOutputStream fos = new FileOutputStream(appTempFile);
                pp.binToB64Bytes(inputStream, fos);
                fos.close();
                // The result is the bytes of the FileSource's toString() in the platform default
                // charset, not content read back from the file.
                bytes = fs.toString().getBytes();
            } else {
                // Smaller data is encoded fully in memory and returned directly.
                bytes = pp.binToB64Bytes(inputStream);
            }

        } catch (IOException ioe) {
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    /**
     * Stores the value in the single static field; the class initializer sets it to an empty
     * string.
     */
    public static void setCurrentTag(String currentTagx) {
        currentTag = currentTagx;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    /**
     * Sets HTTP and HTTPS proxies from table entries, applies them system-wide through
     * ProxyManager, then downloads one location and prints it decoded with the charset named by
     * table entry 23.
     */
    public static void main(String[] args) throws Exception {

        ProxyProperties pp = new ProxyProperties();
        pp.setProxyHost(strings[1]);
        pp.setProxyPort(strings[43]);

        ProxyProperties pps = new ProxyProperties();
        pps.setProxyHost(strings[20]);
        pps.setProxyPort(strings[10]);

        ProxyManager pm = ProxyManager.getInstance();
        pm.setProxy(ProxyProtocol.HTTP, pp);
        pm.setProxy(ProxyProtocol.HTTPS, pps);
        // The proxies must be applied before downloadData opens its connection for them to take
        // effect.
        pm.setProxyInTheSystem();

        URI uri = null;
        String location = strings[31];

        OutputStream out = null;

        uri = new URI(location);
        // downloadData honours the cache, so this may print a cached copy instead of a fresh
        // download.
        byte[] bb = downloadData(uri);
        String content = new String(bb, strings[23]);
        System.out.println(content);

    }

}
