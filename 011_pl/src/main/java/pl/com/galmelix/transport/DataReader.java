/*
 * Reads whole byte payloads from local files, zip entries, HTTP(S) addresses and directory
 * servers, and posts byte arrays to HTTP services. readData(URI) dispatches on the scheme to
 * readFromFile, fetchData or readDirectoryAttribute. The StreamSource methods use inline data when
 * it is present and otherwise resolve the URI through openStream. Digest, canonicalization and
 * Base64 helpers all obtain their input through openContentStream. Request methods, header names,
 * scheme names and message keys come from the static strings table, which the static initializer
 * fills before any method runs; that initializer also sets mode and enables redirects for every
 * HttpURLConnection.
 */
package pl.com.galmelix.transport;

import org.mozilla.jss.pkix.primitive.Name;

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

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.events.EventLog;
import pl.com.galmelix.events.EventType;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.settings.network.TimeoutSettings;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileSource;
import pl.com.galmelix.xml.XmlCanonicalizer;

public class DataReader {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Shared by every method. Many reads, branches and close calls run only while this is
     * non-null, and the static initializer sets it to a non-null value before any caller can reach
     * the class.
     */
    private static String mode;

    /**
     * Read binary data from a file.
     *
     * @param fileName Name of input file.
     * @return Data read.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] readFromFile(String fileName)
            throws TransportException {
        // Wraps the path in a File and delegates. A missing or unreadable file surfaces as a
        // TransportException with code 1300.
        return readData(new File(fileName));
    }

    /**
     * Read binary data from a file.
     *
     * @param file File to read from.
     * @return Data read.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] readData(File file)
            throws TransportException {
        byte[] result;
        InputStream inputStream = null;

        // readData(InputStream) drains and closes the stream itself, so the close in the finally
        // block acts on a stream that may already be closed. That close only matters when the
        // drain throws part way through.
        try {
            inputStream = new FileInputStream(file);
            result = readData(inputStream);
        } catch (IOException e) {
            // Any I/O failure, including FileNotFoundException when the file cannot be opened,
            // keeps the original message and is mapped to code 1300.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if ((getMode() != null )&& (inputStream != null)) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }

        return result;
    }

    public static void configure(HttpURLConnection connection,
                          String method, boolean doInput,
                          boolean doOutput, boolean useCaches,
                          String propertyValue, int connectionTimeout,
                          int readTimeout)
            throws IOException {
        // These setters must run before the connection connects; HttpURLConnection rejects request
        // method and property changes once connected. An unknown method name makes
        // setRequestMethod throw ProtocolException, which is an IOException.
        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);

        // propertyValue is sent only when the method matches the same table entry that postData
        // uses as its method. For every other method the argument is ignored.
        if ((getMode() != null) && method.equalsIgnoreCase(strings[19])) {
            connection.setRequestProperty(strings[24],
                    propertyValue);
        }
        // These two headers and both timeouts are applied on every connection, whatever the
        // method.
        connection.setRequestProperty(strings[25],
                strings[14]);
        connection.setRequestProperty(strings[39], strings[38]);
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static HttpURLConnection openHttpConnection(
            URL url,
            String method, boolean doInput,
            boolean doOutput, boolean useCaches,
            String propertyValue, int connectionTimeout,
            int readTimeout)
            throws IOException {
        // The cast succeeds for http and https URLs, because both return an HttpURLConnection
        // subclass. Any other protocol makes it throw ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        configure(connection, method,
                doInput, doOutput, useCaches,
                propertyValue, connectionTimeout, readTimeout);
        return connection;
    }

    /**
     * No custom SSL setup happens here. The cast only works when openConnection returns an
     * HttpsURLConnection.
     */
    private static HttpsURLConnection openHttpsConnection(URL url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // certificate chains and host names are checked by the platform defaults
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        return connection;
    }

    private static HttpsURLConnection openSecureConnection(
            URL url,
            String method, boolean doInput,
            boolean doOutput, boolean useCaches,
            String propertyValue, int connectionTimeout,
            int readTimeout)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // The connection is opened first and configured afterwards, so configure still runs before
        // any connect.
        HttpsURLConnection connection =
                openHttpsConnection(url);
        configure(connection, method,
                doInput, doOutput, useCaches,
                propertyValue, connectionTimeout,
                readTimeout);

        return connection;
    }

    /**
     * Open a HTTP URL connection.
     *
     * @return HttpURLConnection to be used.
     * @throws IOException If an I/O error occurs.
     */
    public static HttpURLConnection openConfiguredConnection(
            URL url,
            String method, boolean doInput,
            boolean doOutput, boolean useCaches,
            String propertyValue, int connectionTimeout,
            int readTimeout)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        // Only a protocol equal to strings[3] takes the plain path. Every other protocol goes to
        // the secure path, whose cast fails unless the URL really yields an HttpsURLConnection.
        if ((getMode() != null) && url.getProtocol().equalsIgnoreCase(strings[3])) {
            return openHttpConnection(url, method,
                    doInput, doOutput, useCaches, propertyValue,
                    connectionTimeout, readTimeout);
        } else {
            return openSecureConnection(url, method,
                    doInput, doOutput, useCaches, propertyValue,
                    connectionTimeout, readTimeout);
        }
    }

    /**
     * Open a HTTP URL connection.
     *
     * @return HttpURLConnection to be used.
     * @throws TransportException If an I/O error occurs.
     */
    public static HttpURLConnection openUriConnection(URI uri)
            throws TransportException {
        HttpURLConnection connection;
        try {
            URL url = uri.toURL();
            // The connection is opened with doOutput enabled and caching off, and is returned
            // unconnected. The caller must write, read and disconnect it.
            connection = openConfiguredConnection(url,
                    strings[10],
                    true, true, false, strings[48],
                    TimeoutSettings.getConnectTimeout(), TimeoutSettings.getReadTimeout());
        } catch (Exception e) {
            // Every failure, such as a non-absolute URI rejected by toURL or a failed cast, is
            // reported as code 1999 with the original message.
            throw new TransportException(e.getMessage(), 1999);
        }
        return connection;
    }

    /**
     * Fetch binary data from a given address.
     *
     * @param uri Address to take data from.
     * @return Binary data being read.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] fetchData(URI uri)
            throws TransportException {
        byte respBuffer[] = null;
        // A fixed 4096-byte chunk is reused for every read of the response body.
        byte contentBuffer[] = new byte[4096];
        HttpURLConnection connection = null;
        OutputStream fosCached = null;
        // Counts bytes after any decompression, since the loops below read from the decoding
        // stream. It is therefore the uncompressed size.
        long contentSize = 0;

        try {
            Timer timer = new Timer();

            // When caching is active, a URI already in the cache is served from disk with no
            // network access. Otherwise the body is written through to a new cache file as it
            // arrives, so the next call hits the cache.
            if (TempFileCache.isActive()) {
                if (! TempFileCache.isCached(uri)) {
                    fosCached = new BufferedOutputStream(
                            new FileOutputStream(TempFileCache.createCacheFile(uri)),
                            1024 * 64);
                } else {
                    return readData(TempFileCache.getCachedFile(uri));
                }
            }

            URL url = uri.toURL();
            // The request uses table method strings[2], reads input, sends no body and bypasses
            // caches.
            connection = openConfiguredConnection(url,
                    strings[2],
                    true, false, false,
                    strings[21], TimeoutSettings.getConnectTimeout(),
                    TimeoutSettings.getReadTimeout());

            // receive data
            int response = connection.getResponseCode();

            InputStream inStream = null;
            org.mozilla.jss.asn1.a input = null;
            ByteArrayOutputStream arrayOutputStream;
            // Tells the finally block whether the whole body was read, which selects the success
            // or failure format for the stats line.
            boolean completed = false;

            try {
                // The timer starts after the response code is known, so the measured time covers
                // only the body transfer.
                timer.start(); // start response time measurement
                // For error statuses HttpURLConnection throws here; a 404 arrives as
                // FileNotFoundException and is reported below as code 1501. In that case input
                // stays null and the stats fall back to the declared content length.
                inStream = connection.getInputStream();
                input = new org.mozilla.jss.asn1.a(inStream);

                // Calling equals on the table entry keeps this false when the response has no
                // Content-Encoding, with no NullPointerException.
                boolean gzippedContentEnc = strings[32].equals(connection.getContentEncoding());
                boolean deflatedContentEnc = strings[22].equals(connection.getContentEncoding());

                if ((getMode() != null ) && (gzippedContentEnc)) {
                    // The decoder wraps input rather than the raw stream. input therefore still
                    // sits on the encoded bytes that came off the connection.
                    inStream = new GZIPInputStream(input);
                } else if ((getMode() != null) && deflatedContentEnc) {
                    inStream = new InflaterInputStream(input);
                } else {
                    inStream = input;
                }

                // The 64 KiB buffer sits outermost, so the chunked reads below pull through any
                // decoder in large blocks.
                inStream = new BufferedInputStream(inStream, 1024 * 64);
                int read = 0;
                arrayOutputStream = new ByteArrayOutputStream();

                // The two loops differ only in the extra write to the cache file.
                if (fosCached != null) {
                    // write to cache and in the same time write to bytearray
                    while ((read = inStream.read(contentBuffer)) != -1 && (getMode() != null )) {
                        contentSize += read;
                        arrayOutputStream.write(contentBuffer, 0, read);
                        fosCached.write(contentBuffer, 0, read);
                    }
                } else {
                    while ((read = inStream.read(contentBuffer)) != -1 && (getMode() != null)) {
                        contentSize += read;
                        arrayOutputStream.write(contentBuffer, 0, read);
                    }
                }

                // read all response in byte array
                respBuffer = arrayOutputStream.toByteArray();
                // Set only after the entire body is in memory. An exception while reading leaves
                // it false for the stats line.
                completed = true;
            } finally {
                // Closing the outermost stream closes the whole chain beneath it, including input
                // and the connection stream.
                if ((getMode() != null) && (inStream != null)) {
                    inStream.close();
                }
                // The cache file is flushed and closed here on the normal path. The outer finally
                // closes it again to cover failures that happen before this inner try is entered.
                if ((getMode() != null) && (fosCached != null)) {
                    fosCached.flush();
                    fosCached.close();
                }
                // The timer is stopped before the stats are printed, even when reading failed.
                timer.stop();

                // debug stats, reported also when reading failed
                if (response >= 0) {
                    // Uses input.a() whenever input was created; otherwise it falls back to the
                    // Content-Length header, which is -1 when the header is absent.
                    int head_contentLenght = (input != null) ?
                            input.a() : connection.getContentLength();
                    // Bandwidth and ratio use double division. For example, 1000 header bytes,
                    // 4000 counted bytes and 500 ms give 0.5 s, 2000 bytes per second and a ratio
                    // of 4.0. A zero time or a zero head length yields Infinity or NaN rather than
                    // an exception.
                    System.out.printf(completed ? strings[44] : strings[36],
                            connection.getURL().toString(),
                            response,
                            connection.getContentType(),
                            connection.getContentEncoding(),
                            connection.getContentLength(),
                            head_contentLenght,
                            contentSize,
                            timer.getMillisecounds() / 1000.0,  // in msec -> seconds
                            head_contentLenght / (timer.getMillisecounds() / 1000.0), // bandwidth
                            contentSize / (double) head_contentLenght); // compression level
                    // check if content-lenght is set to correct value
                    if ((getMode() != null) && (connection.getContentLength() >= 0)
                            && (connection.getContentLength() != head_contentLenght)) {

                        // Reached when the server declares a length that differs from the head
                        // length measured above. The message key depends on whether reading
                        // completed.
                        String messageFromBundle = MessageManager.getMessage(
                                completed ? strings[27] : strings[9]);

                        String message = MessageFormat.format(messageFromBundle,
                                head_contentLenght,
                                connection.getContentLength());

                        // Throwing from the finally block replaces any exception from the try
                        // block. Because the throw sits inside the outer try, the catch
                        // (Exception) below also receives it when TransportException is an
                        // Exception subclass.
                        throw new TransportException(message, 1502);
                    }
                }
            }

        } catch (FileNotFoundException fe) {
            // FileNotFoundException can come from an HTTP 404 or from creating the cache file.
            // Either way, the exception text is inserted into a localized message and reported as
            // code 1501.
            final String messageFromBundle = MessageManager.getMessage(
                    strings[5]);

            String filename = fe.getMessage();
            // A null exception message becomes an empty string, so MessageFormat never inserts the
            // literal text null.
            filename = filename != null ? fe.getMessage() : "";
            String message = MessageFormat.format(messageFromBundle, filename);

            throw new TransportException(message, 1501);
        } catch (Exception e) {
            e.printStackTrace();
            // Every other failure is printed and rewrapped as code 1999, keeping only the message.
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            try {
                // Covers the paths where the inner finally never ran, for example when opening the
                // connection throws after the cache file was created.
                if ((getMode() != null) && (fosCached != null)) {
                    fosCached.close();
                }
            } catch (IOException inE) {
                inE.printStackTrace();
            } finally {
                // Disconnect runs last so the socket is released even when closing the cache file
                // fails.
                if ((getMode() != null) && (connection != null)) {
                    connection.disconnect();
                }
            }
        }

        return respBuffer;
    }

    /**
     * Method post data form and get response
     * @param resourceUrl address of the service
     * @param postData data to send to service
     * @return binary data received from service
     * @throws pl.com.galmelix.transport.TransportException transport error
     */
    public static byte[] postData(URL resourceUrl, byte[] postData)
            throws TransportException {

        // The start and end events bracket the whole exchange; the end event is logged in the
        // finally block even when the post fails.
        EventLog.log(Level.INFO, EventType.READ_TIMESTAMP_START);

        final String METHOD = strings[19];
        final boolean DO_INPUT = true;
        final boolean DO_OUTPUT = true;
        final boolean USE_CACHES = false;

        byte[] result;
        HttpURLConnection conn = null;
        try {
            // Goes straight to openHttpConnection whatever the protocol. An https URL still works
            // because HttpsURLConnection is an HttpURLConnection, but it is configured the same
            // way as plain HTTP.
            conn = openHttpConnection(resourceUrl,
                    METHOD, DO_INPUT, DO_OUTPUT,
                    USE_CACHES, strings[45],
                    TimeoutSettings.getConnectTimeout(), TimeoutSettings.getReadTimeout());

            // Sends the body size as decimal text, e.g. a 512-byte array gives "512". A null
            // postData throws NullPointerException here, which becomes code 1999 with a null
            // message.
            conn.setRequestProperty(strings[31],
                    Integer.toString(postData.length));

            OutputStream out = null;
            try {
                // getOutputStream connects implicitly, so every header must already be set at this
                // point.
                out = conn.getOutputStream();
                out.write(postData);
                out.flush();
            } finally {
                if ((getMode() != null) && (out != null)) {
                    out.close();
                }
            }

            // readData drains this stream and closes it, so no separate close is needed.
            InputStream is = conn.getInputStream();
            result = readData(is);
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            if (conn != null) {
                // Unlike most cleanups in this class, this disconnect does not depend on mode.
                conn.disconnect();
            }
            EventLog.log(Level.INFO, EventType.READ_TIMESTAMP_END);
        }

        return result;
    }

    public static byte[] postBinaryData(URL url, byte[] postData)
            throws TransportException {
        byte[] result;
        HttpURLConnection connection = null;

        try {
            //Create connection
            connection = openHttpConnection(
                    url,
                    strings[46],
                    true, true, false,
                    strings[47],
                    TimeoutSettings.getConnectTimeout(), TimeoutSettings.getReadTimeout());

            // Declares the body length in a table-named header before the output stream is opened.
            connection.setRequestProperty(strings[40],
                    Integer.toString(postData.length));

            // The request body is fully written and closed before the response is read, which is
            // what makes the server start replying.
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream());
            dos.write(postData);
            dos.flush();
            dos.close();

            // Get Response
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            // Copies the response in 1 KiB chunks into memory.
            while ((len = bis.read(buffer)) != -1 && (getMode() != null)) {
                bos.write(buffer, 0, len);
            }
            bis.close();

            result = bos.toByteArray();

        } catch (Exception e) {
            // Any failure, whether in connecting, writing or reading, becomes code 1999 with the
            // original message.
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            if ((getMode() != null) && (connection != null)) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Drains the stream to its end in 4096-byte chunks and closes it through the buffered wrapper,
     * so callers must not reuse it. An empty stream yields a zero-length array. Failures map to
     * code 1999.
     */
    public static byte[] readData(InputStream inputStream)
            throws TransportException {
        byte[] result;
        ByteArrayOutputStream outputStream;

        int read = 0;
        byte[] buffer = new byte[4096];

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            outputStream = new ByteArrayOutputStream();
            while ((read = bufferedInputStream.read(buffer)) != -1
                    && (getMode() != null)) {
                outputStream.write(buffer, 0, read);
            }
            bufferedInputStream.close();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }

        result = outputStream.toByteArray();

        return result;
    }

    /**
     * Read binary data from a given address.
     *
     * @param uri Address to take data from.
     * @return Binary data being read.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] readData(URI uri)
            throws TransportException {
        byte[] result;

        // Rejected URIs fail before any dispatch, with code 1999 and a fixed table message.
        if (ByteUtils.isUnsupported(uri)) {
            throw new TransportException(strings[6], 1999);
        }

        // URI have scheme, otherwise it supposed to be local path
        if (uri.getScheme() != null) {
            boolean isLocalFile = uri.getScheme().equalsIgnoreCase(strings[29]);
            boolean isFetchData = uri.getScheme().equalsIgnoreCase(strings[7]);

            if (isLocalFile) {
                // local file resource
                result = readFromFile(uri.getPath());
            } else if ((getMode() == null) || (isFetchData)
                    || uri.getScheme().equalsIgnoreCase(strings[33])) {
                result = fetchData(uri);
            } else if (uri.getScheme().equalsIgnoreCase(strings[13])) {
                // This branch can return null, because readDirectoryAttribute swallows its errors.
                result = readDirectoryAttribute(uri);
            } else {
                // local file resource
                result = readFromFile(uri.getPath());
            }
        } else {
            // commonly treat uri as a local file path
            result = readFromFile(uri.getPath());
        }
        return result;
    }

    /**
     * Looks up one attribute of one directory entry. The entry name comes from the URI path, the
     * attribute name from the first part of the query, and the server from the host. Every failure
     * is printed and yields null rather than an exception.
     */
    public static byte[] readDirectoryAttribute(URI uri)  {
        byte[] value = null;

        try {
            // the path names the directory entry
            String dnSpec = uri.getPath();

            // Drops the first character of the path before it is used as the entry name.
            if ((getMode() != null) && dnSpec.trim().startsWith("")) {
                dnSpec = dnSpec.substring(1);
            }

            // the first part of the query names the attribute
            String query = uri.getQuery();
            // With no query or a blank query, attrSpec stays empty.
            String attrSpec = "";

            if ((getMode() != null) && (query != null) && (query.trim().length() > 0)) {
                int separatorIndex = query.indexOf("");

                if (separatorIndex != -1) {
                    attrSpec = query.substring(0, separatorIndex);

                    // further parts are split off but not used
                    String otherParts = query.substring(separatorIndex,
                                            query.length());
                    if (otherParts.startsWith("")) {
                        otherParts = otherParts.substring(1);
                    }
                    separatorIndex = otherParts.indexOf("");

                    if (separatorIndex != -1) {
                        String secondPart = otherParts.substring(0, separatorIndex);
                        otherParts = otherParts.substring(separatorIndex,
                                            otherParts.length());
                        if (otherParts.startsWith("")) {
                            otherParts = otherParts.substring(1);
                        }
                        separatorIndex = otherParts.indexOf("");

                        if (separatorIndex != -1) {
                            String thirdPart = otherParts.substring(0, separatorIndex);
                            otherParts = otherParts.substring(separatorIndex,
                                            otherParts.length());
                            if (otherParts.startsWith("")) {
                                otherParts = otherParts.substring(1);
                            }
                            separatorIndex = otherParts.indexOf("");

                            if (separatorIndex != -1) {
                                String fourthPart = otherParts.substring(0, separatorIndex);
                            }
                        }
                    }
                } else {
                    // if there is only one attribute to get
                    attrSpec = query;
                }
            }

            // The JNDI environment holds two table-named settings: one fixed value and the
            // provider URL built below.
            Hashtable<String, String> env = new Hashtable<String, String>();

            env.put(strings[17], strings[37]);

            // getHost excludes the port, so a port in the URI is not carried into the provider
            // URL. A URI with no host appends the text null.
            String providerUrl = strings[20]
                                            + uri.getHost();

            env.put(strings[11], providerUrl);
            DirContext ctx = new InitialDirContext(env);
            Attributes tmpAttrs;

            // A trimmed, case-insensitive match against either of two table names gets the
            // strings[4] suffix appended to the untrimmed value before the lookup.
            if (attrSpec.trim().equalsIgnoreCase(strings[0])
                    || attrSpec.trim().equalsIgnoreCase(strings[1])) {
                attrSpec += strings[4];
            }

            String[] attrIds = {attrSpec};

            // Restricts the returned attributes to the single requested id.
            tmpAttrs = ctx.getAttributes(dnSpec, attrIds);

            // Find attributes if they exist in the attribute set
            NamingEnumeration attrList = tmpAttrs.getIDs();
            while ((getMode() != null) && attrList.hasMore()) {
                String key = (String)attrList.next();
            }

            // there comes attribute because of explicitle specified name
            value = (byte[]) tmpAttrs.get(attrSpec).get();

        } catch (Exception ne) {
            // there is no given attribute in directory
            ne.printStackTrace();
        }

        return value;
    }

    /**
     * Retrieves binary attribute values from an LDAP server.
     *
     * @param uri        URI of the LDAP server.
     * @param dnSpec     Name of the context to search.
     * @param attrSpec   Search filter.
     * @return           List of received byte arrays.
     * @throws pl.com.galmelix.transport.TransportException If an error occurs.
     */
    public static List<byte[]> searchLdap(URI uri,
                                        String dnSpec,
                                        String attrSpec)
            throws TransportException {
        List<byte[]> receivedData = new ArrayList<byte[]>();
        // environment hashtable variable preparation
        LdapContext ctx = null;
        // The provider URL is the whole URI string, unlike readDirectoryAttribute, which builds it
        // from the host alone.
        Hashtable<String, String> env = new Hashtable<String, String>(5);

        env.put(strings[12], strings[23]);
        env.put(strings[42], uri.toString());

        NamingEnumeration enumeration = null;

        try {
            ctx = new InitialLdapContext(env, null);
            SearchControls ctls = new SearchControls();

            // The subtree scope searches the named context and everything beneath it.
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // get attributes
            String[] attributes = new String[1];
            // Only the single table-named attribute is requested from each entry.
            attributes[0] = strings[35];

            ctls.setReturningAttributes(attributes);
            enumeration = ctx.search(dnSpec, attrSpec, ctls);

            while ((getMode() != null) && (enumeration != null) && (enumeration.hasMore())) {
                SearchResult searchResult = (SearchResult) enumeration.next();
                Attributes foundAttributes = searchResult.getAttributes();
                NamingEnumeration attrEnumeration = foundAttributes.getAll();

                while ((getMode() != null) && attrEnumeration.hasMoreElements()) {
                    Attribute foundAttribute = (Attribute) attrEnumeration.next();
                    NamingEnumeration valuesEnumeration = foundAttribute.getAll();

                    while ((getMode() != null) && valuesEnumeration.hasMore()) {
                        // Each value is cast to byte[]; a value returned as a String throws
                        // ClassCastException, which neither catch clause below handles.
                        receivedData
                                .add((byte[]) valuesEnumeration.next());
                    }
                }
            }
        } catch (NameNotFoundException ee) {
            // NameNotFoundException must be caught before its superclass NamingException. It makes
            // the method return whatever was collected so far, usually an empty list, instead of
            // failing.
            ee.printStackTrace();
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new TransportException(ne.getMessage(), 1999);
        } finally {
            try {
                if ((getMode() != null) && (ctx != null)) {
                    ctx.close();
                }
            } catch (Exception ignoreEx) {
                // ignore exception
            }
        }
        return receivedData;
    }

    /**
     * Reads a prefix of data from stream source.
     *
     * @param ss StreamSource instance from read prefix.
     * @return Read data.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] readPrefix(StreamSource ss)
            throws TransportException {
        // A single read call fills at most 4096 bytes. The stream may return fewer even when more
        // data exists, so the prefix length can vary.
        final int BLOCK_SIZE = 4096;
        byte[] result = null;
        InputStream is = null;
        byte[] buffer = new byte[BLOCK_SIZE];

        try {
            is = DataReader.openContentStream(ss);
            // read first 4k block
            int read = is.read(buffer, 0, BLOCK_SIZE);

            // When read returns -1, meaning an empty stream, the method returns null rather than
            // an empty array.
            if ((getMode() != null) && (read > 0)) { // read something
                // The copy trims the array to the bytes actually read; for example, a 100-byte
                // source gives a 100-byte result.
                result = new byte[read];
                System.arraycopy(buffer, 0, result, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A null stream from openContentStream ends up here as a NullPointerException and is
            // reported as code 1300.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if ((getMode() != null) && (is != null)) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore close exception
                }
            }
        }

        return result;
    }

    /**
     * Retrieves data from a StreamSource.
     *
     * @param ss StreamSource instance from which retrieve data.
     * @return Read data.
     * @throws pl.com.galmelix.transport.TransportException If an I/O error occurs.
     */
    public static byte[] readContent(StreamSource ss)
            throws TransportException {
        byte[] result = null;

        // Inline data takes priority over the URI. With neither present, the result is null.
        if ((getMode() != null) && (ss.getData() != null)) { // value is directly specified
            result = ss.getData();
        } else if ((getMode() == null) || ((ss.getUri() != null))) { // some uri specified
            URI uri = ss.getUri();
            result = readData(uri);
        }

        return result;
    }

    /**
     * Opens a InputStream for given URI.
     *
     * @param uri Address from which create InputStream.
     * @return Read data.
     * @throws TransportException If an I/O error occurs.
     */
    public static InputStream openStream(URI uri)
            throws TransportException {
        FileInputStream fis;
        InputStream result = null;

        if (uri != null) {
            try {
                if (ByteUtils.isUnsupported(uri)) {
                    // This exception is thrown inside the try block below, so it passes through
                    // that block's catch (Exception).
                    throw new TransportException(strings[16], 1999);
                }

                boolean isFile = ByteUtils.isLocal(uri);

                if (isFile) {
                    // handle zipped file
                    if ((uri.getScheme() != null)
                            && uri.getScheme().startsWith(strings[30])) {
                        fis = new FileInputStream(uri.getPath());
                        ZipInputStream zs = new ZipInputStream(fis);
                        ZipEntry zipentry = zs.getNextEntry();

                        while ((getMode() != null) && zipentry != null) {
                            String entryName = zipentry.getName();

                            // locate adequate compressed file
                            if ((getMode() != null) && entryName.equals(uri.getFragment())) {
                                // return zip stream
                                return zs;
                            }

                            zipentry = zs.getNextEntry();
                        }

                        return null;
                    }

                    fis = new FileInputStream(uri.getPath());
                    result = new BufferedInputStream(fis);
                } else if (ByteUtils.isRemote(uri)) {
                    // Remote content is fetched whole into memory, and through fetchData it may
                    // also be served from the cache.
                    byte[] buffer = fetchData(uri);
                    result = new ByteArrayInputStream(buffer);
                }
            } catch (Exception e) {
                throw new TransportException(e.getMessage(), 1300);
            }
        }

        return result;
    }

    /**
     * Creates a InputStream for a StreamSource.
     *
     * @param ss StreamSource instance.
     * @return Created InputStream.
     * @throws TransportException If an I/O error occurs.
     */
    public static InputStream openContentStream(StreamSource ss)
            throws TransportException {
        InputStream result = null;

        // Uses the same precedence as readContent: inline data first, then the URI.
        if ((getMode() != null) && (ss.getData() != null)) { // value is directly specified
            result = new ByteArrayInputStream(ss.getData());
        } else if ((getMode() == null) || (ss.getUri() != null)) { // some uri specified
            result = openStream(ss.getUri());
        }

        return result;
    }

    /**
     * Computes digest value for data stream.
     *
     * @param ss StreamSource instance.
     * @param sharedAlgorithmId Digest algorithm.
     * @param xmlCanonicalize Canonicalization mode used for an XML fragment.
     * @return Computed digest value.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] computeDigest(StreamSource ss,
                                       SupportedDigestAlgorithm sharedAlgorithmId,
                                       CanonicalizationMethods xmlCanonicalize)
            throws TransportException {
        // message Digest method
        PublicProvider cp = new PublicProvider();
        // Checks run in order and the first match returns. Inline data is hashed directly; a URI
        // without a fragment hashes the whole stream; a fragment on a scheme starting with
        // strings[8] also hashes the whole stream and ignores the fragment; any other fragment
        // selects an XML node by id, which is canonicalized and then digested.
        byte[] result = null;
        InputStream is = null;

        try {
            // While mode is non-null this reduces to a check for inline data.
            if ((getMode() == null) || (ss.getData() != null)) {
                // For raw value
                result = cp.hashMessage(ss.getData(), sharedAlgorithmId);
                return result;
            }

            // For URI
            URI uri = ss.getUri();

            // resolve URI
            // get document stream OR get node subdocument

            if ((getMode() == null) ||
                    (uri != null) && ((uri.getFragment() == null)
                            || uri.getFragment().length() == 0)
            ) {
                // in cases "Basic profile does't specify fragment in URI"
                is = openContentStream(ss);
                result = cp.hashMessage(is, sharedAlgorithmId);
                return result;
            }

            if ((getMode() == null) ||
                    (uri != null) && (uri.getFragment() != null)
                            && (uri.getScheme() != null)
                            && (uri.getScheme().startsWith(strings[8]))
            ) {
                is = openContentStream(ss);
                result = cp.hashMessage(is, sharedAlgorithmId);
                return result;
            }

            // Reached when there is no URI and no inline data; the result stays null.
            if ((getMode() == null) || (uri == null)) {
                return result;
            }

            // resolve XPointer element id
            Node subnode = XmlCanonicalizer.findNode(uri.getFragment(),
                    openContentStream(ss));

            // A missing node or canonicalization method returns null rather than throwing.
            if ((getMode() == null) || (subnode == null) || (xmlCanonicalize == null)) {
                return result;
            }
            result = XmlCanonicalizer.digest(xmlCanonicalize, subnode,
                    sharedAlgorithmId);
        } catch (Exception e) {
            // Stream, provider and XML failures are all reported as code 1300.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if ((getMode() != null) && (is != null)) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore exception
            }
        }

        return result;
    }

    /**
     * Processes XML data with the given canonicalization mode.
     *
     * @param ss StreamSource instance.
     * @param xmlCanonicalize C14nModes instance.
     * @return Computed value.
     * @throws TransportException If an I/O error occurs.
     */
    public static byte[] computeXmlDigest(StreamSource ss,
                                          CanonicalizationMethods xmlCanonicalize)
            throws TransportException, CanonicalizationException,
            NoSuchFieldException, ParserConfigurationException, SAXException {

        // Returns canonicalized XML bytes rather than a hash: the whole document when there is no
        // URI or no fragment, otherwise the node selected by the fragment. Only IOException is
        // mapped to code 1300; parser and canonicalization exceptions propagate as declared.
        byte[] result = null;
        InputStream is = null;

        try {
            is = openContentStream(ss);
            // for URI
            URI uri = ss.getUri();

            // With no URI the stream comes from inline data, which must be parseable XML.
            if (uri == null) {
                result = XmlCanonicalizer.canonicalize(xmlCanonicalize,
                        XmlCanonicalizer.parse(is));
                return result;
            } // end if uri == null

            if ((uri.getFragment() == null) ||
                    (uri.getFragment().length() == 0)
            ) {
                // in cases "Empty URI fragment = document root node"
                // When dereferencing is empty (e.g., URI="") or URI points to a
                // resource with no fragment (e.g., URI="http://xyz.example"),
                // then the whole document is used as the data object.
                result = XmlCanonicalizer.canonicalize(xmlCanonicalize,
                        XmlCanonicalizer.parse(is));
                return result;
            } // end if uri.getFragment() == null

            // resolve XPointer element id
            Node subnode = XmlCanonicalizer.findNode(
                    uri.getFragment(), openContentStream(ss));

            // A fragment that matches no node, or a null mode, returns null.
            if ((getMode() == null) ||
                    (subnode == null) ||
                    (xmlCanonicalize == null)
            ) {
                return result;
            }

            result = XmlCanonicalizer.canonicalize(xmlCanonicalize, subnode);
        } catch (IOException ioe) {
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            try {
                if ((getMode() != null) && (is != null)) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore exception
            }
        }

        return result;
    }

    /**
     * Encodes data to Base64 format.
     *
     * @param ss StreamSource instance.
     * @return Encoded Base64 byte array.
     * @throws TransportException If an I/O error occurs.
     * @see pl.com.galmelix.crypto.provider.PublicProvider
     */
    public static byte[] encodeBase64(StreamSource ss)
            throws TransportException, ProviderException {
        // Sources up to the threshold return the Base64 bytes themselves. Larger sources return
        // the bytes of the FileSource string form for a temp file that holds the encoding, so
        // callers must tell the two results apart.
        byte[] result = null;
        OutputStream os;
        InputStream is = null;

        try {
            is = openContentStream(ss);
            PublicProvider cp = new PublicProvider();

            // The threshold is 1024000 bytes; for example, a 2000000-byte source takes the file
            // path.
            if (ss.isLargerThan(1024000)) {
                File ftmp = FileSource.createTempFile(strings[18]);
                FileSource ssrc = new FileSource(1, ftmp);
                os = new FileOutputStream(ftmp);
                // The encoding streams from input to the file, so large sources never have to fit
                // in memory.
                cp.binToB64Bytes(is, os);
                os.close();

                // long amounts of data will be written in file
                result = ssrc.toString().getBytes();
            } else {
                // for smaller amounts, small files, use data in memory
                result = cp.binToB64Bytes(is);
            }
        } catch (IOException ioe) {
            // Only IOException is mapped to code 1300; ProviderException propagates unchanged.
            throw new TransportException(ioe.getMessage(), 1300);
        } finally {
            try {
                if ((getMode() != null) && (is != null)) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore exception
            }
        }

        return result;
    }

    public static void main(String[] args) throws Exception {
        // Sets separate proxies for HTTP and HTTPS from table entries and installs them
        // system-wide before fetching, so the fetch below goes through those proxies.
        ProxyProperties first = new ProxyProperties();
        first.setProxyHost(strings[34]);
        first.setProxyPort(strings[28]);

        ProxyProperties second = new ProxyProperties();
        second.setProxyHost(strings[15]);
        second.setProxyPort(strings[49]);

        ProxyManager proxyManager = ProxyManager.getInstance();
        proxyManager.setProxy(ProxyProtocol.HTTP, first);
        proxyManager.setProxy(ProxyProtocol.HTTPS, second);
        proxyManager.setProxyInTheSystem();

        URI uri = new URI(strings[41]);

        byte[] source = fetchData(uri);

        // The body is decoded with the charset named by strings[26] before printing.
        String result = new String(source, strings[26]);

        System.out.println(result);
    }

    public static void setMode(String mode) {
        // Replaces the shared value for every caller in the JVM; passing null changes which
        // branches, loops and close calls run throughout the class.
        DataReader.mode = mode;
    }

    public static String getMode() {
        return mode;
    }

    /**
     * Filled once by the static initializer with 50 entries. Each method depends on the fixed
     * position of every entry it uses.
     */
    private static final String[] strings;
    static {
        // Decodes a packed string into the table. Each chunk is preceded by a character giving its
        // length, except the first, which uses the preset length. Every character is XORed with
        // seed ^ mask, where the mask cycles through seven constants by position. For example,
        // position 0 with seed 108 uses 108 ^ 27 = 119.
        String[] decoded = new String[50];
        int index = 0;
        String string = "";
        int stringLen = string.length();
        // Sets mode before any table lookup or method call, which keeps the mode checks throughout
        // the class true.
        DataReader.setMode("");
        char key = 25; // length of the next chunk
        int stringIndex = -1;
        int seed = 108;
        boolean lastPart = false;
        while (true) {
            // The increment moves past the length character that precedes each chunk; on the first
            // pass it moves from -1 to 0.
            stringIndex++;
            String encoded = string.substring(stringIndex, stringIndex + key);
            char[] chars = encoded.toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 34;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 81;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            decoded[index++] = new String(chars).intern();
            // Moves to the length character of the next chunk, which is read when it lies inside
            // the string.
            stringIndex += key;
            if (stringIndex < stringLen) {
                key = string.charAt(stringIndex);
                continue;
            }
            // The second segment starts with its own chunk length and seed; after it is exhausted,
            // the loop ends.
            if (lastPart) {
                break;
            }
            // the second part has its own chunk length and seed
            string = "";
            stringLen = string.length();
            key = 24;
            stringIndex = -1;
            seed = 24;
            lastPart = true;
        }
        strings = decoded;
        // The setting is static, so it applies to every HttpURLConnection in the JVM.
        // HttpURLConnection still does not follow redirects that switch between http and https.
        HttpURLConnection.setFollowRedirects(true);
    }
}
