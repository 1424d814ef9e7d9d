/*
 * Reads byte content from local files, zip entries, HTTP and HTTPS URLs, LDAP directories and
 * XmlSource objects, and posts bodies to HTTP endpoints such as a time-stamping server.
 * readData(URI) picks readFromFile, fetchFromUri or readLdapAttribute by scheme. The XmlSource
 * helpers use in-memory data when a source has it and otherwise go through openStream, which
 * downloads remote URIs with fetchFromUri. Every HTTP path builds its connection through
 * openHttpConnection or openConnection, and both apply configureConnection with timeouts from
 * ConnectionTimeouts. All literal request methods, header names, schemes, print formats and
 * message keys come from the strings table that the static initializer fills during class
 * initialization, so that table is ready before any method runs.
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
import java.net.MalformedURLException;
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
import javax.net.ssl.TrustManager;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.config.http.ConnectionTimeouts;
import pl.com.galmelix.config.http.DebugOptions;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.XmlProcessingSettings;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.helpers.HttpAuthorization;
import pl.com.galmelix.helpers.TimeFormatter;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileReference;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

public class DataReader {

    /**
     * Holds 61 entries filled once by the static initializer. Methods index it directly, so every
     * index used must stay below 61, and the meaning of each index depends on the order of entries
     * in the encoded text.
     */
    private static final String[] strings;
    /**
     * Set to 42 during static initialization, incremented by main under a condition, and read by
     * getMode; nothing in this class sets it back to zero.
     */
    private static int counter;

    /**
     * Offset passed to every write(data, ZERO, n) and arraycopy call, so chunks are always copied
     * from the start of the buffer.
     */
    public static final int ZERO = 0;

    /**
     * Treats fileName as a plain filesystem path and delegates to readData(File).
     */
    public static byte[] readFromFile(String fileName) throws TransportException {
        return readData(new File(fileName));
    }

    /**
     * The try-with-resources block closes the FileInputStream whether the read succeeds or throws.
     */
    public static byte[] readData(File file) throws TransportException {
        try (InputStream is = new FileInputStream(file)) {
            return readData(is);
        } catch (IOException e) {
            // An IOException raised while opening, such as FileNotFoundException for a missing
            // file, is rewrapped as code 1300 and keeps only the original message.
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    /**
     * Applies the same settings to every outgoing connection. It must be called before the
     * connection is used, because HttpURLConnection rejects request method and header changes once
     * it has connected.
     */
    public static void configureConnection(HttpURLConnection connection,
                                           String requestMethod,
                                           boolean doInput,
                                           boolean doOutput,
                                           boolean useCaches,
                                           String headerValue,
                                           int connectTimeout,
                                           int readTimeout) throws IOException {
        connection.setRequestMethod(requestMethod);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);
        // headerValue is sent only when requestMethod matches this one table entry, ignoring case;
        // for any other method the argument has no effect.
        if (requestMethod.equalsIgnoreCase(strings[48])) {
            connection.setRequestProperty(strings[4], headerValue);
        }
        connection.setRequestProperty(strings[1], strings[21]);
        connection.setRequestProperty(strings[6], strings[55]);
        // Both timeouts are in milliseconds, and zero means wait without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * Opens whatever connection the URL's protocol handler returns and casts it, so a handler that
     * does not produce an HttpURLConnection fails here with ClassCastException. Opening does not
     * connect; configureConnection works on the unconnected object.
     */
    private static HttpURLConnection openConnection(URL url,
                                                    String requestMethod,
                                                    boolean doInput,
                                                    boolean doOutput,
                                                    boolean useCaches,
                                                    String headerValue,
                                                    int connectTimeout,
                                                    int readTimeout) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        configureConnection(connection,
                requestMethod,
                doInput,
                doOutput,
                useCaches,
                headerValue,
                connectTimeout,
                readTimeout
        );
        return connection;
    }

    /**
     * Casts the result to HttpsURLConnection, so the URL's handler must produce an HTTPS
     * connection; the body sets no socket factory or hostname verifier of its own.
     */
    private static HttpsURLConnection openTrustingConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        return connection;
    }

    /**
     * Gives an HTTPS connection the same configuration that openConnection gives a plain one.
     */
    private static HttpsURLConnection openSecureConnection(URL url,
                                                           String requestMethod,
                                                           boolean doInput,
                                                           boolean doOutput,
                                                           boolean useCaches,
                                                           String headerValue,
                                                           int connectTimeout,
                                                           int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpsURLConnection connection = openTrustingConnection(url);
        configureConnection(connection,
                requestMethod,
                doInput,
                doOutput,
                useCaches,
                headerValue,
                connectTimeout,
                readTimeout
        );
        return connection;
    }

    /**
     * Chooses by protocol. When the protocol equals one table entry, ignoring case, the plain path
     * is taken; every other protocol goes to the HTTPS path, where the cast fails for handlers
     * that do not return HttpsURLConnection.
     */
    public static HttpURLConnection openHttpConnection(URL url,
                                                       String requestMethod,
                                                       boolean doInput,
                                                       boolean doOutput,
                                                       boolean useCaches,
                                                       String headerValue,
                                                       int connectTimeout,
                                                       int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return url.getProtocol().equalsIgnoreCase(strings[14]) ? openConnection(url,
                requestMethod,
                doInput,
                doOutput,
                useCaches,
                headerValue,
                connectTimeout,
                readTimeout
        ) : openSecureConnection(url,
                requestMethod,
                doInput,
                doOutput,
                useCaches,
                headerValue,
                connectTimeout,
                readTimeout
        );
    }

    /**
     * Returns a configured connection that is not yet connected, with input and output enabled and
     * caching off. The caller performs the exchange and disconnects. Every failure, including a
     * relative URI rejected by toURL, becomes code 2999.
     */
    public static HttpURLConnection connectToUri(URI uri) throws TransportException {
        try {
            URL url = uri.toURL();
            return openHttpConnection(url,
                    strings[45],
                    true,
                    true,
                    false,
                    strings[2],
                    ConnectionTimeouts.getConnectTimeout(),
                    ConnectionTimeouts.getReadTimeout()
            );
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        }
    }

    /**
     * Downloads the whole body of an HTTP or HTTPS URI into memory. When TempFileCache is enabled
     * and holds a valid copy, that file is read and no connection is made. When the cache is
     * enabled but holds no valid copy, the download is also written to a new cache file as it
     * streams. After each network transfer a summary line is printed, and a declared
     * Content-Length that differs from the actualContentLength value derived below raises code
     * 1502.
     */
    public static byte[] fetchFromUri(URI uri) throws TransportException {
        HttpURLConnection connection = null;
        BufferedOutputStream outputStream = null;
        byte[] cachedData;
        try {
            try {
                Timer timer = new Timer();
                boolean isTempFileCacheEnabled = TempFileCache.isEnabled();

                // The cached path reads the file through readData(File), so it prints no summary
                // and performs no length check.
                if (isTempFileCacheEnabled && TempFileCache.isValid(uri)) {
                    cachedData = readData(TempFileCache.getCachedFile(uri));
                } else {
                    if (isTempFileCacheEnabled) {
                        // The cache stream uses a 64 KiB buffer. It is closed in the inner finally
                        // and closed again in the outer finally, which also covers failures that
                        // occur before the inner try is entered.
                        outputStream = new BufferedOutputStream(new FileOutputStream(TempFileCache.createCacheFile(uri)), 65536);
                    }
                    URL url = uri.toURL();
                    connection = openHttpConnection(url,
                            strings[42],
                            true,
                            false,
                            false,
                            strings[39],
                            ConnectionTimeouts.getConnectTimeout(),
                            ConnectionTimeouts.getReadTimeout()
                    );

                    // getResponseCode sends the request. For status codes of 400 and above,
                    // getInputStream below throws; a 404 surfaces as FileNotFoundException, which
                    // the catch maps to code 1501.
                    int responseCode = connection.getResponseCode();

                    byte[] data = new byte[4096];
                    // The raw response stream is wrapped in this object before any decompression.
                    // When the wrapper exists, actualContentLength below is taken from its a()
                    // result.
                    org.mozilla.jss.asn1.a countingStream = null;
                    InputStream inputStream = null;
                    long bytesRead = 0L;
                    // the summary printed afterwards uses separate entries for the success and failure paths
                    boolean completed = false;
                    try {
                        timer.start();
                        inputStream = connection.getInputStream();
                        countingStream = new org.mozilla.jss.asn1.a(inputStream);
                        // Decompression is chosen by comparing Content-Encoding with two table
                        // entries. Any other value, including null, leaves the bytes as received.
                        if (strings[16].equals(connection.getContentEncoding())) {
                            inputStream = new GZIPInputStream(countingStream);
                        } else if (strings[40].equals(connection.getContentEncoding())) {
                            inputStream = new InflaterInputStream(countingStream);
                        } else {
                            inputStream = countingStream;
                        }

                        inputStream =
                                new BufferedInputStream(inputStream, 65536);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        int read;
                        // The cache check is made once, outside the loop. Both loops count
                        // bytesRead after decompression, so for compressed bodies it can exceed
                        // the number of bytes received.
                        if (null == outputStream) {
                            while ((read = inputStream.read(data)) != -1) {
                                bytesRead += read;
                                byteArrayOutputStream.write(data, ZERO, read);
                            }
                        } else {
                            while ((read = inputStream.read(data)) != -1) {
                                bytesRead += read;
                                byteArrayOutputStream.write(data, ZERO, read);
                                outputStream.write(data, ZERO, read);
                            }
                        }
                        // completed becomes true only after the whole body is buffered, so an
                        // exception in the loop selects the failure format and failure message key
                        // in the finally block.
                        cachedData = byteArrayOutputStream.toByteArray();
                        completed = true;
                    } finally {
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        if (null != outputStream) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        timer.stop();
                        // getResponseCode returns -1 when the reply is not valid HTTP; such
                        // replies skip both the summary and the length check.
                        if (responseCode >= 0) {
                            // When getInputStream threw before the wrapper was created, the
                            // header's Content-Length stands in for the actual count; it is -1
                            // when the header is absent.
                            int actualContentLength = (null != countingStream) ?
                                    countingStream.a() : connection.getContentLength();
                            // Rate and ratio are plain double divisions. For example, 2000 bytes
                            // in 0.5 s prints a rate of 4000.0, and 6000 bytes read out of 2000
                            // received prints a ratio of 3.0. A zero elapsed time or a zero length
                            // yields Infinity or NaN rather than an exception.
                            System.out.printf(strings[completed ? 11 : 50],
                                    Thread.currentThread(),
                                    connection.getURL().toString(),
                                    responseCode,
                                    connection.getContentType(),
                                    connection.getContentEncoding(),
                                    connection.getContentLength(),
                                    actualContentLength,
                                    bytesRead,
                                    timer.getMillisecounds() / 1000.0,
                                    (double) actualContentLength / (timer.getMillisecounds() / 1000.0),
                                    (double) bytesRead / actualContentLength
                            );
                            // Only a declared, non-negative Content-Length is compared. An
                            // exception thrown here from the finally block replaces any exception
                            // already leaving the try block.
                            if ((connection.getContentLength() >= 0)
                                    && (connection.getContentLength() != actualContentLength)) {
                                String msg =
                                        MessageFormat.format(MessageManager.getMessage(strings[completed ? 5 : 13]),
                                                actualContentLength,
                                                connection.getContentLength());
                                throw new TransportException(msg,
                                        1502);
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // Formats the table message with the exception text, or with an empty string when
                // that text is null.
                String msg = MessageFormat.format(MessageManager.getMessage(strings[37]), e.getMessage() != null ? e.getMessage() : "");
                throw new TransportException(msg,
                        1501);
            } catch (Exception e) {
                // Any other exception is printed and reported with code 2999.
                e.printStackTrace();
                throw new TransportException(e.getMessage(), 2999);
            }
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Disconnecting in the outer finally covers success and every failure after the
            // connection was opened.
            if (null != connection) {
                connection.disconnect();
            }
        }
        return cachedData;
    }

    /**
     * Sends data as a request body to the configured time-stamp host and returns the complete
     * response body. The connection comes from openConnection, so the host URL must produce an
     * HttpURLConnection. A MalformedURLException from building the URL is thrown before the try
     * and is not wrapped. The start and end log events bracket the exchange, and the end event is
     * logged even when the exchange fails.
     */
    public static byte[] requestTimeStamp(TimeStampingProperties timeStampingProperties, byte[] data) throws TransportException, MalformedURLException {

        LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);
        URL url = new URL(timeStampingProperties.getTimeStampHost());
        // An Authorization header is added below only when this call returns a non-null value.
        String basicAuth = HttpAuthorization.createBasicAuthorization(
                timeStampingProperties.getBasicAuthUsername(),
                timeStampingProperties.getBasicAuthPassword()
        );
        HttpURLConnection connection = null;
        byte[] resultBuffer;
        int resultCode = -1;
        int responseSize = 0;
        // The start time for the elapsed time that the finally block prints.
        Instant instant = Instant.now();
        // the summary printed afterwards uses separate entries for the success and failure paths
        boolean completed = false;
        try {
            connection = openConnection(url,
                    strings[53],
                    true,
                    true,
                    false,
                    strings[33],
                    ConnectionTimeouts.getConnectTimeout(),
                    ConnectionTimeouts.getReadTimeout()
            );
            // Content-Length is set from data.length before the body is written.
            connection.setRequestProperty(strings[8], Integer.toString(data.length));
            if (basicAuth != null) {
                connection.setRequestProperty(strings[9], basicAuth);
            }
            // Closing the output stream completes the request body before the reply is read.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(data);
                outputStream.flush();
            }
            resultCode = connection.getResponseCode();
            // For an error status, getInputStream throws, so resultBuffer is never assigned and
            // code 2999 is thrown; the summary still prints the status obtained on the previous
            // line.
            resultBuffer = readData(connection.getInputStream());
            responseSize = resultBuffer.length;
            completed = true;
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);
            // When a failure happens before they are assigned, resultCode stays -1 and
            // responseSize stays 0 in this summary.
            System.out.printf(strings[completed ? 34 : 22],
                    Thread.currentThread(),
                    url,
                    resultCode,
                    responseSize,
                    TimeFormatter.elapsedSince(instant)
            );
        }
        return resultBuffer;
    }

    /**
     * Posts xml to url using a table method and header value and returns the response body. At
     * debug level 2 the request body, and a non-empty response body, are also printed in Base64
     * next to the usual summary line.
     */
    public static byte[] postData(URL url, byte[] xml) throws TransportException {
        HttpURLConnection httpc = null;
        byte[] result = null;
        int resultCode = -1;
        int responseSize = 0;
        Instant instant = Instant.now();
        // the summaries printed afterwards use separate entries for the success and failure paths
        boolean completed = false;

        try {
            httpc = openConnection(url,
                    strings[48],
                    true,
                    true,
                    false,
                    strings[38],
                    ConnectionTimeouts.getConnectTimeout(),
                    ConnectionTimeouts.getReadTimeout()
            );
            // Content-Length is fixed from the array length before any body byte is written.
            httpc.setRequestProperty(strings[52], Integer.toString(xml.length));
            // Level 2 prints the whole body. Its Base64 form is about four thirds of the byte
            // count; for example, 300 bytes print as 400 characters.
            if ((xml != null) && (DebugOptions.getLevel() == 2)) {
                System.out.printf(strings[41],
                        Thread.currentThread(),
                        url,
                        xml.length,
                        Base64.getEncoder().encodeToString(xml)
                );
            }
            // DataOutputStream.write(byte[]) passes the bytes through unchanged, and closing it
            // closes the connection's output stream.
            try (DataOutputStream dataOutputStream = new DataOutputStream(httpc.getOutputStream())) {
                dataOutputStream.write(xml);
                dataOutputStream.flush();
            }
            resultCode = httpc.getResponseCode();
            result = readData(httpc.getInputStream());
            responseSize = result.length;
            completed = true;
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        } finally {
            if (null != httpc) {
                httpc.disconnect();
            }
            // Printed in finally, so a failed exchange shows resultCode as -1 or as the real
            // status, with responseSize 0.
            System.out.printf(strings[completed ? 35 : 59],
                    Thread.currentThread(),
                    url,
                    resultCode,
                    responseSize,
                    TimeFormatter.elapsedSince(instant)
            );
            // responseSize becomes positive only after result is assigned, so the Base64 encoder
            // never receives null here.
            if ((responseSize > 0) && (DebugOptions.getLevel() == 2)) {
                System.out.printf(strings[completed ? 29 : 30],
                        Thread.currentThread(),
                        Base64.getEncoder().encodeToString(result)
                );
            }
        }
        return result;
    }

    /**
     * Drains the stream to its end in 4 KiB reads. The BufferedInputStream wrapper closes the
     * caller's stream on return. An empty stream yields a zero-length array, and any failure,
     * including a null stream failing on its first read, becomes code 2999.
     */
    public static byte[] readData(InputStream inputStream) throws TransportException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
                byte[] data = new byte[4096];

                for (int i; (i = bufferedInputStream.read(data)) != -1;) {
                    byteArrayOutputStream.write(data, ZERO, i);
                }
                // Reuses data to hold the finished byte array.
                data = byteArrayOutputStream.toByteArray();
                return data;
            }
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        }
    }

    /**
     * Reads one byte per call without a buffer and leaves the stream open. An EOFException is
     * treated as the end of data: a table message is printed and the bytes gathered so far are
     * returned.
     */
    public static byte[] readStream(InputStream inputStream) throws TransportException {
        byte[] data = new byte[1];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            for (int i; (i = inputStream.read(data)) != -1;) {
                byteArrayOutputStream.write(data, DataReader.ZERO, i);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (EOFException e) {
            System.out.println(strings[10]);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        }
    }

    /**
     * Refuses URIs flagged by ByteUtils.isUnsupported with code 2999 before any I/O. Otherwise it
     * dispatches by scheme: a null scheme, one table scheme and every unrecognised scheme are read
     * as local file paths; two other table schemes go through fetchFromUri, and one goes through
     * readLdapAttribute.
     */
    public static byte[] readData(URI uri) throws TransportException {
        if (ByteUtils.isUnsupported(uri)) {
            throw new TransportException(strings[47],
                    2999);
        }

        String scheme = uri.getScheme();
        if ((null == scheme) || uri.getScheme().equalsIgnoreCase(strings[28])) {
            return readFromFile(uri.getPath());
        } else if (uri.getScheme().equalsIgnoreCase(strings[57]) ||
                uri.getScheme().equalsIgnoreCase(strings[46])) {
            return fetchFromUri(uri);
        } else if (uri.getScheme().equalsIgnoreCase(strings[32])) {
            // readLdapAttribute turns its errors into a null return, so this branch can return
            // null instead of throwing.
            return readLdapAttribute(uri);
        } else {
            return readFromFile(uri.getPath());
        }
    }

    /**
     * Reads one attribute of the directory entry named by the URI path, on the host named by the
     * URI, and returns that attribute's first value cast to byte[]. The entry name is the path
     * with its first character removed, and the attribute name comes from the query. Every
     * exception is printed and becomes a null return.
     */
    public static byte[] readLdapAttribute(URI uri) {
        try {
            String filePath = uri.getPath();
            String query;
            if (filePath.trim().startsWith("")) {
                filePath = filePath.substring(1);
                query = uri.getQuery();
            } else {
                query = uri.getQuery();
            }
            String attributeName = "";
            String objectClass = "";
            String droppingZoneDN = "";
            String user = "";
            if (null != query) {
                if (query.trim().length() > 0) {
                    int index = query.indexOf("");
                    if (-1 != index) {
                        attributeName = query.substring(0, index);
                        query = query.substring(index, query.length());
                        if (query.startsWith("")) {
                            query = query.substring(1);
                        }
                        index = query.indexOf("");
                        if (-1 != index) {
                            objectClass = query.substring(0, index);
                            query = query.substring(index, query.length());
                            if (query.startsWith("")) {
                                query = query.substring(1);
                            }
                            index = query.indexOf("");
                            if (-1 != index) {
                                droppingZoneDN = query.substring(0, index);
                                query = query.substring(index, query.length());
                                if (query.startsWith("")) {
                                    query = query.substring(1);
                                }
                                index = query.indexOf("");
                                if (-1 != index) {
                                    user = query.substring(0, index);
                                }
                            }
                        }
                    } else {
                        attributeName = query;
                    }
                }
            }

            // The environment takes the context factory from a table entry and builds the provider
            // URL by appending the URI host to a table prefix.
            Hashtable<String, String> ldapProperties = new Hashtable<>();
            ldapProperties.put(strings[17], strings[44]);
            ldapProperties.put(strings[23], strings[25] + uri.getHost());
            DirContext ldapContext = new InitialDirContext(ldapProperties);

            // When the name matches either of two table entries, ignoring case and surrounding
            // spaces, a table suffix is appended. The same untrimmed name is then used both for
            // the request and for the get below.
            if (attributeName.trim().equalsIgnoreCase(strings[54]) ||
                    attributeName.trim().equalsIgnoreCase(strings[3])) {
                attributeName = attributeName + strings[60];
            }
            String[] attributeFilter = new String[] { attributeName };
            Attributes matchAttrs = ldapContext.getAttributes(filePath,
                                                              attributeFilter );

            // the returned ids are only walked through
            NamingEnumeration namingEnumeration = matchAttrs.getIDs();
            while (namingEnumeration.hasMore()) {
                String id = (String) namingEnumeration.next();
            }
            // get() returns only the first value. A missing attribute or a value that is not a
            // byte[] raises an exception that the catch below turns into null.
            return (byte[]) matchAttrs.get(attributeName).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches the whole subtree under searchTarget at ldapUrl with searchFilter, requests one
     * table attribute, and collects every value of every returned attribute as byte[] in result
     * order. The context is closed in every case.
     */
    public static List<byte[]> searchLdapValues(URI ldapUrl, String searchTarget, String searchFilter) throws TransportException {
        List<byte[]> resultList = new ArrayList<>();
        // The initial capacity of 5 is only a sizing hint; two entries are stored.
        Hashtable<String, String> environment = new Hashtable<>(5);

        environment.put(strings[19], strings[26]);
        environment.put(strings[27], ldapUrl.toString());

        LdapContext ldapContext = null;

        try {
            ldapContext = new InitialLdapContext(environment, null);
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String[] returningAttributes = { strings[0] };
            searchControls.setReturningAttributes(returningAttributes);

            NamingEnumeration namingEnumeration = ldapContext.search(searchTarget,
                                                                     searchFilter,
                                                                     searchControls);
            // The null check guards against the search returning no enumeration at all.
            while ((null != namingEnumeration) && namingEnumeration.hasMore()) {
                SearchResult searchResult = (SearchResult) namingEnumeration.next();

                Attributes attributes = searchResult.getAttributes();

                NamingEnumeration attributeEnumeration = attributes.getAll();

                while (attributeEnumeration.hasMoreElements()) {
                    Attribute attribute = (Attribute) attributeEnumeration.next();
                    NamingEnumeration values = attribute.getAll();

                    while (values.hasMore()) {
                        Object otherAttribute = values.next();
                        // Values are expected as byte[]. A value of another type throws
                        // ClassCastException, which neither catch clause handles.
                        resultList.add((byte[]) otherAttribute);
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NamingException e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 2999);
        } finally {
            if (null != ldapContext) {
                try {
                    ldapContext.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the bytes from a single read of at most 4096 bytes on the opened source, or null
     * when that read returns nothing. For example, a 10000-byte in-memory source yields its first
     * 4096 bytes. When openSource returns null, the read throws and the method reports code 1300.
     */
    public static byte[] readSource(XmlSource source) throws TransportException {
        byte[] bytes = null;
        try (InputStream inputStream = openSource(source)){
            byte[] data = new byte[4096];
            int bytesRead = inputStream.read(data, DataReader.ZERO, data.length);
            if (bytesRead > 0) {
                bytes = new byte[bytesRead];
                System.arraycopy(data, ZERO, bytes, ZERO, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1300);
        }
        return bytes;
    }

    /**
     * In-memory data takes precedence over the URI and is returned as held. With neither data nor
     * a URI the result is null; otherwise the URI is read in full through readData(URI).
     */
    public static byte[] loadSourceBytes(XmlSource source) throws TransportException {
        if (null != source.getData()) {
            return source.getData();
        }
        URI uri = source.getUri();
        if (null == uri) {
            return null;
        }
        return readData(uri);
    }

    /**
     * Opens local URIs, as judged by ByteUtils.isLocal, from the filesystem. When the scheme
     * starts with one table prefix, the path is opened as a zip archive and the stream is
     * positioned at the entry whose name equals the URI fragment. Remote URIs are downloaded into
     * memory through fetchFromUri. Null is returned for a null URI, a missing zip entry, or a URI
     * that is neither local nor remote.
     */
    public static InputStream openStream(URI uri) throws TransportException {
        try {
            if (uri == null) {
                return null;
            }
            if (ByteUtils.isUnsupported(uri)) {
                throw new TransportException(strings[12],
                        2999);
            }

            if (ByteUtils.isLocal(uri)) {
                if ((null != uri.getScheme()) && uri.getScheme().startsWith(strings[51])) {
                    String path = uri.getPath();
                    FileInputStream fis = new FileInputStream(path);
                    ZipInputStream zipis = new ZipInputStream(fis);
                    ZipEntry entry = zipis.getNextEntry();
                    while (entry != null) {
                        String name = entry.getName();
                        if (name.equals(uri.getFragment())) {
                            // The returned ZipInputStream is positioned at the matching entry, so
                            // reading it yields that entry's content only, and closing it closes
                            // the archive file.
                            return zipis;
                        }
                        entry = zipis.getNextEntry();
                    }
                    return null;
                }
                return new BufferedInputStream(new FileInputStream(uri.getPath()));
            }

            if (!ByteUtils.isRemote(uri)) {
                return null;
            }
            // The whole remote body is buffered before the stream is returned.
            byte[] data = fetchFromUri(uri);
            return new ByteArrayInputStream(data);
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    /**
     * Uses the same precedence as loadSourceBytes: in-memory data first, then the URI.
     */
    public static InputStream openSource(XmlSource source) throws TransportException {
        if (null != source.getData()) {
            return new ByteArrayInputStream(source.getData());
        }
        return openStream(source.getUri());
    }

    /**
     * Hashes raw bytes when the source holds data in memory, when its URI has no fragment or an
     * empty one, or when the scheme starts with a table prefix. Otherwise the fragment names an
     * XML node that XmlUtils.findNode locates, and XmlUtils.digest hashes it using xmlAlgorithms.
     * The result is null when no node is found, when xmlAlgorithms is null, or when there is
     * neither data nor a URI.
     */
    public static byte[] computeDigest(XmlSource xmlSource, SupportedDigestAlgorithm algorithm, XmlProcessingSettings xmlAlgorithms) throws TransportException {
        byte[] digest = null;
        PublicProvider provider = new PublicProvider();
        InputStream inputStream = null;
        try {
            if (null != xmlSource.getData()) {
                digest = provider.hashMessage(xmlSource.getData(), algorithm);
            } else {
                URI uri = xmlSource.getUri();
                if ((null != uri) && ((null == uri.getFragment()) || (uri.getFragment().length() == 0))) {
                    inputStream = openSource(xmlSource);
                    digest = provider.hashMessage(inputStream, algorithm);
                } else if ((null != uri) && (null != uri.getScheme()) && (uri.getScheme().startsWith(strings[56]))) {
                    inputStream = openSource(xmlSource);
                    digest = provider.hashMessage(inputStream, algorithm);
                } else if (null != uri) {
                    Node root = XmlUtils.findNode(uri.getFragment(),
                            openSource(xmlSource));
                    if ((null != root) && (null != xmlAlgorithms)) {
                        digest = XmlUtils.digest(xmlAlgorithms, root, algorithm);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, hashing errors included, becomes code 1300.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return digest;
    }

    /**
     * Parses the source and applies XmlUtils.transform with context. The whole document is
     * transformed when there is no URI or no fragment; otherwise only the node named by the
     * fragment is transformed. The result stays null when that node is not found or context is
     * null. Only IOException is wrapped, as code 1300; parser and canonicalization exceptions pass
     * through as declared.
     */
    public static byte[] processXmlSource(XmlSource source,
                                          XmlProcessingSettings context)
                                          throws TransportException, CanonicalizationException, NoSuchFieldException, ParserConfigurationException, SAXException {
        byte[] result = null;
        InputStream is = null;
        try {
            is = openSource(source);
            URI uri = source.getUri();
            if (null == uri) {
                result = XmlUtils.transform(context, XmlUtils.parseDocument(is));
            } else if ((null == uri.getFragment()) || (0 >= uri.getFragment().length())) {
                result = XmlUtils.transform(context, XmlUtils.parseDocument(is));
            } else {
                Node rootNode = XmlUtils.findNode(uri.getFragment(), openSource(source));
                if ((null != rootNode) && (null != context)) {
                    result = XmlUtils.transform(context, rootNode);
                }
            }
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * Encodes the source in Base64. When source.isLargerThan(1024000) is true, the output goes to
     * a temporary file, and the returned bytes are the FileReference's toString in the platform
     * default charset rather than encoded data, so callers must tell the two forms apart.
     * Otherwise the encoded bytes are returned from memory. Only IOException is wrapped, as code
     * 1300.
     */
    public static byte[] encodeBase64Source(XmlSource source) throws TransportException, ProviderException {
        try (InputStream in = openSource(source)) {
            PublicProvider provider =
                    new PublicProvider();
            if (source.isLargerThan(1024000)) {
                File temporaryFile = FileReference.createTempFile(strings[49]);
                FileReference reference = new FileReference(1, temporaryFile);
                try (FileOutputStream outputStream = new FileOutputStream(temporaryFile)) {
                    provider.binToB64Bytes(in, outputStream);
                }
                return reference.toString().getBytes();
            }
            return provider.binToB64Bytes(in);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    /**
     * Installs HTTP and HTTPS proxy settings from table entries into the system through
     * ProxyManager, downloads one table URI with fetchFromUri, and prints the body decoded with a
     * table charset name.
     */
    public static void main(String[] args) throws Exception {
        ProxyProperties httpProxyProperties = new ProxyProperties();
        httpProxyProperties.setProxyHost(strings[31]);
        httpProxyProperties.setProxyPort(strings[18]);

        ProxyProperties httpsProxyProperties = new ProxyProperties();
        httpsProxyProperties.setProxyHost(strings[43]);
        httpsProxyProperties.setProxyPort(strings[20]);

        ProxyManager proxyManager = ProxyManager.getInstance();
        proxyManager.setProxy(ProxyProtocol.HTTP, httpProxyProperties);
        // i holds counter as read here. Starting from the 42 set during initialization, the
        // increment below stores 43 when checkForRecursion returns null.
        int i = getCounter();
        proxyManager.setProxy(ProxyProtocol.HTTPS, httpsProxyProperties);

        // The proxies reach the system only through this call, so they must be set before it and
        // before the download.
        proxyManager.setProxyInTheSystem();

        byte[] data = fetchFromUri(new URI(strings[58]));
        String content = new String(data, strings[7]);
        System.out.println(content);
        if (XmlNodeBase.checkForRecursion() == null) {
            i++;
            setCounter(i);
        }
    }

    static {
        // decodes the string table
        String[] decoded = new String[61];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0016';
        int index = -1;
        // counter is written during class initialization, before strings is assigned.
        setCounter(42);
        int key = 15;
        boolean secondPart = false;
        // Each pass takes chunkLength characters starting after index and XORs each one with key
        // combined with one of seven masks chosen by position modulo 7. The character that follows
        // the chunk gives the length of the next chunk.
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Interning lets equal table entries share one String instance. count must not pass
            // 61, or this store throws and class initialization fails.
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            // When the first encoded text is used up, the loop switches once to a second text with
            // its own key and starting chunk length, and the secondPart flag ends the loop after
            // that text.
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = 'G';
            index = -1;
            key = 88;
            secondPart = true;
        }
        strings = decoded;
        // setFollowRedirects is a JVM-wide static setting that applies to every HttpURLConnection
        // created afterwards, not only to this class's connections.
        HttpURLConnection.setFollowRedirects(true);
    }

    public static void setCounter(int counter1) {
        DataReader.counter = counter1;
    }

    public static int getCounter() {
        return DataReader.counter;
    }

    /**
     * Returns 126 (0b01111110) when counter is zero and 0 otherwise; because initialization sets
     * counter to 42, 126 is returned only after setCounter(0).
     */
    public static int getMode() {
        if (0 == getCounter()) {
            return 0b01111110;
        }
        return 0;
    }
}
