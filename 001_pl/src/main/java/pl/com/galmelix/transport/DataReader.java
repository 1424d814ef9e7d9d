/*
 * Reads byte content from local files, archive entries, HTTP(S) URLs and LDAP directories, and
 * derives digests, canonical XML and Base64 from that content. readData(URI) and openStream choose
 * a source by URI scheme and pass the work to file reading, to downloadBytes (which can serve and
 * fill TransportCache) or to the LDAP readers. getContentBytes and openContentStream use a
 * resource's in-memory data before its URI. All HTTP traffic is opened through openConnection and
 * configureConnection, whose behaviour depends on the static offline flag that every caller
 * shares. Header names, protocols and other literals come from the STRINGS table, which the static
 * initializer builds before any method can run.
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
import pl.com.galmelix.crypto.client.LogEvent;
import pl.com.galmelix.crypto.client.LogSetup;
import pl.com.galmelix.settings.connection.ConnectionSettings;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlOptions;
import pl.com.galmelix.xml.XmlUtils;

public class DataReader {

    public static final int NONE = 0;
    /**
     * Process-wide mode switch read by configureConnection, openConnection, postBytes, postData
     * and readData(URI); the static initializer resets it to false.
     */
    private static boolean offline;
    /**
     * Filled once by the static initializer and read only at fixed positions; its 50 slots limit
     * how many chunks can be decoded.
     */
    private static final String[] STRINGS;

    // builds the string table from the packed constants
    static {
        String[] table = new String[50];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        DataReader.setOffline(false);
        // The length of each chunk is held in the character just before it; the first chunk has no
        // such character, so its length is set here.
        char chunkLength = '\t';
        int position = -1;
        // The pass key; it is combined with a position-dependent mask for every character of the
        // first pass.
        int key = 34;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the character index modulo 7, and positions 5 and 6 share
                // one value; it is XORed with the pass key before being applied.
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // Advancing by the chunk length lands on the next length character; while that is
            // still inside the packed text, it becomes the next chunk length and the loop's
            // increment steps past it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first text runs out, a second packed text is loaded with its own key and
            // first chunk length, and the loop ends once that second pass is used up.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0017';
            position = -1;
            key = 50;
            lastPart = true;
        }
        STRINGS = table;
        // This static call sets the redirect default for every HttpURLConnection in the process,
        // not only those opened here.
        HttpURLConnection.setFollowRedirects(true);
    }

    public static byte[] readFromFile(String fileName)
            throws TransportException {
        return readData(new File(fileName));
    }

    /**
     * Failures that reach the catch as IOException, such as a missing file, are reported with code
     * 1300; the stream is closed in finally and any error from closing it is ignored.
     */
    public static byte[] readData(File file)
            throws TransportException {
        byte[] data = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            data = readData(stream);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }

        return data;
    }

    /**
     * The method, the input/output flags and the cache flag are applied in both modes, but when
     * offline the method returns before any request property or timeout is set, so the connection
     * keeps its defaults. When online, headerValue is sent only if the method equals STRINGS[45]
     * (ignoring case), and two fixed request properties and both timeouts follow.
     */
    public static void configureConnection(HttpURLConnection connection,
            String method, boolean doInput, boolean doOutput, boolean useCaches,
            String headerValue, int connectTimeout, int readTimeout)
            throws IOException {
        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);
        if (!DataReader.isOnline()) {
            return;
        }
        if (method.equalsIgnoreCase(STRINGS[45])) {
            connection.setRequestProperty(STRINGS[29], headerValue);
        }
        connection.setRequestProperty(STRINGS[18], STRINGS[14]);
        connection.setRequestProperty(STRINGS[42], STRINGS[12]);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static HttpURLConnection openHttp(URL url, String method,
            boolean doInput, boolean doOutput, boolean useCaches, String headerValue,
            int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        configureConnection(connection, method, doInput,
                doOutput, useCaches, headerValue, connectTimeout, readTimeout);

        return connection;
    }

    /**
     * Adds nothing beyond opening the connection and casting it to HttpsURLConnection.
     */
    private static HttpsURLConnection openInsecureHttps(URL url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        return connection;
    }

    private static HttpsURLConnection openHttps(URL url, String method,
            boolean doInput, boolean doOutput, boolean useCaches, String headerValue,
            int connectTimeout, int readTimeout)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection connection;

        connection = openInsecureHttps(url);
        configureConnection(connection, method, doInput, doOutput, useCaches, headerValue, connectTimeout, readTimeout);

        return connection;
    }

    /**
     * Only an online call for a URL whose protocol equals STRINGS[8] (ignoring case) goes through
     * openHttp; every other URL, and every URL while offline, goes through openHttps and its
     * HttpsURLConnection cast.
     */
    public static HttpURLConnection openConnection(URL url, String method,
            boolean doInput, boolean doOutput, boolean useCaches,
            String headerValue, int connectTimeout, int readTimeout)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        if ((DataReader.isOnline()) && (url.getProtocol().equalsIgnoreCase(STRINGS[8]))) {
            return openHttp(url, method, doInput, doOutput, useCaches, headerValue, connectTimeout, readTimeout);
        }

        return openHttps(url, method, doInput, doOutput, useCaches, headerValue, connectTimeout, readTimeout);
    }

    /**
     * Opens with input and output both enabled and caching off, using the global timeouts from
     * ConnectionSettings; any failure, including a failed URI-to-URL conversion, becomes code 1999
     * with the original message.
     */
    public static HttpURLConnection openForUri(URI uri)
            throws TransportException {
        try {
            return DataReader.openConnection(uri.toURL(), STRINGS[39], true, true, false, STRINGS[5], ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    /**
     * Downloads the whole body of an HTTP(S) URI into memory, decodes gzip or deflate content,
     * prints transfer statistics and checks the received size against the declared length. With
     * caching enabled, a fresh cached file is returned without any network access; otherwise the
     * body is also copied into the cache file.
     */
    public static byte[] downloadBytes(URI uri)
            throws TransportException {
        HttpURLConnection connection = null;
        BufferedOutputStream cacheStream = null;

        try {
            Timer stopwatch = new Timer();

            // a fresh cached copy is returned directly, otherwise the download is also written to the cache
            if (TransportCache.isEnabled()) {
                if (TransportCache.isFresh(uri)) {
                    return readData(TransportCache.getFile(uri));
                }
                // The cache file is opened before the request is made, and the read loop copies
                // each chunk into it as the chunk is read.
                cacheStream = new BufferedOutputStream(new FileOutputStream(TransportCache.fileFor(uri)), 65536);
            }

            connection = openConnection(uri.toURL(), STRINGS[15], true, false, false, STRINGS[16], ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
            // getResponseCode returns -1 when the response is not valid HTTP; the statistics and
            // the length check below run only for a code of 0 or more.
            int responseCode = connection.getResponseCode();

            byte[] buffer = new byte[4096];
            org.apache.commons.io.input.CountingInputStream countingStream = null;
            InputStream input = null;
            Long total = 0L;
            byte[] result;

            try {
                stopwatch.start();
                input = connection.getInputStream();
                // The counter sits beneath any decompressor, so it counts bytes as they arrive
                // over the wire, while total counts the bytes after decoding.
                countingStream = new org.apache.commons.io.input.CountingInputStream(input);

                // The content encoding header picks a GZIP or inflater wrapper; any other value,
                // including none, reads the counted bytes as they are.
                if (STRINGS[20].equals(connection.getContentEncoding())) {
                    input = new GZIPInputStream(countingStream);
                } else if (STRINGS[36].equals(connection.getContentEncoding())) {
                    input = new InflaterInputStream(countingStream);
                } else {
                    input = countingStream;
                }

                input = new BufferedInputStream(input, 65536);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int read;
                while ((read = input.read(buffer)) != -1) {
                    total = total + read;
                    output.write(buffer, 0, read);
                    if (cacheStream != null) {
                        cacheStream.write(buffer, 0, read);
                    }
                }
                result = output.toByteArray();
            } catch (Throwable error) {
                if (input != null) {
                    input.close();
                }

                if (cacheStream != null) {
                    cacheStream.flush();
                    cacheStream.close();
                }

                stopwatch.stop();
                if (responseCode >= 0) {
                    // If the failure happened before the counter was created, the declared content
                    // length is printed in place of the received byte count.
                    int length = countingStream != null ? countingStream.getCount() : connection.getContentLength();

                    System.out.printf(STRINGS[44], connection.getURL().toString(),
                            responseCode,
                            connection.getContentType(),
                            connection.getContentEncoding(),
                            connection.getContentLength(),
                            length,
                            total,
                            stopwatch.getMillisecounds() / 1000.0,
                            length / (stopwatch.getMillisecounds() / 1000.0),
                            total.doubleValue() / length);

                    // Only a declared length (not -1) is checked: for example, a header of 2048
                    // with 1900 bytes received gives code 1502.
                    if ((connection.getContentLength() >= 0) && (connection.getContentLength() != length)) {
                        throw new TransportException(MessageFormat.format(MessageManager.getMessage(STRINGS[48]), length, connection.getContentLength()), 1502);
                    }
                }
                throw error;
            }

            if (input != null) {
                input.close();
            }

            if (cacheStream != null) {
                cacheStream.flush();
                cacheStream.close();
            }

            stopwatch.stop();
            if (responseCode >= 0) {
                int length = countingStream != null ? countingStream.getCount() : connection.getContentLength();

                // The last value printed is decoded bytes divided by received bytes: 1000 received
                // and 4000 decoded give 4.0. The rate is received bytes per elapsed second, so
                // 1000 bytes in 0.5 s gives 2000.
                System.out.printf(STRINGS[38], connection.getURL().toString(),
                        responseCode,
                        connection.getContentType(),
                        connection.getContentEncoding(),
                        connection.getContentLength(),
                        length,
                        total,
                        stopwatch.getMillisecounds() / 1000.0,
                        length / (stopwatch.getMillisecounds() / 1000.0),
                        total.doubleValue() / length);

                // Same check as on the failure path: a declared length that differs from the
                // received count raises code 1502.
                if ((connection.getContentLength() >= 0) && (connection.getContentLength() != length)) {
                    throw new TransportException(MessageFormat.format(MessageManager.getMessage(STRINGS[32]), length, connection.getContentLength()), 1502);
                }
            }
            return result;
        } catch (FileNotFoundException e) {
            throw new TransportException(MessageFormat.format(MessageManager.getMessage(STRINGS[7]),
                    (e.getMessage() == null ? "" : e.getMessage())), 1501);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            // Closing again in finally also releases the cache file when the request fails before
            // the read loop starts.
            if (cacheStream != null) {
                try {
                    cacheStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts body and returns the full response. The online state is read once at entry, and only
     * if it was online does finally disconnect and log the end event; a call that starts offline
     * logs only the start event.
     */
    public static byte[] postBytes(URL url, byte[] body)
            throws TransportException {
        LogSetup.log(Level.INFO, LogEvent.READ_TIMESTAMP_START);
        boolean online = DataReader.isOnline();
        byte[] result = null;
        HttpURLConnection connection = null;
        try {
            connection = openHttp(url, STRINGS[30], true, true, false, STRINGS[11], ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
            // The body length is sent in decimal under STRINGS[13], for example "512" for a
            // 512-byte body.
            connection.setRequestProperty(STRINGS[13], Integer.toString(body.length));
            OutputStream output = null;
            try {
                // The body is written and the output closed before getInputStream is called,
                // because once the response is read no more request data can be sent.
                output = connection.getOutputStream();
                output.write(body);
                output.flush();
            } finally {
                if (output != null) {
                    output.close();
                }
            }
            // readData reads the response to its end and closes it.
            result = readData(connection.getInputStream());
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            if (online) {
                if (connection != null) {
                    connection.disconnect();
                }

                LogSetup.log(Level.INFO, LogEvent.READ_TIMESTAMP_END);
            }
        }

        return result;
    }

    /**
     * Posts body and returns the response bytes; unlike postBytes it disconnects in finally in
     * either mode and logs nothing. The offline state is read once at entry.
     */
    public static byte[] postData(URL url, byte[] body)
            throws TransportException {
        boolean offlineMode = DataReader.isOffline();
        HttpURLConnection connection = null;
        try {
            connection = openHttp(url, STRINGS[30], true, true, false, STRINGS[33], ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());
            connection.setRequestProperty(STRINGS[46], Integer.toString(body.length));

            // The request stream is closed before the response is requested, which finishes
            // sending the body.
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.write(body);
            output.flush();
            output.close();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
            if (offlineMode) {
                XmlOptions.setFlag(XmlOptions.getFlag());
            }
            // The response is read in 1024-byte chunks; the close after the loop is reached only
            // when reading succeeds.
            while ((read = input.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            input.close();
            return result.toByteArray();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it through the buffering wrapper,
     * so the caller's stream is closed on success. An empty stream gives an empty array, not null,
     * and any failure becomes code 1999.
     */
    public static byte[] readData(InputStream stream)
            throws TransportException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            int read;
            BufferedInputStream input = new BufferedInputStream(stream);
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            return output.toByteArray();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    /**
     * Chooses the source by URI scheme: local file, HTTP(S) download or LDAP attribute, with the
     * path read as a file for any scheme that is not recognized.
     */
    public static byte[] readData(URI uri)
            throws TransportException {
        // The unsupported-URI check runs only when online; offline, such URIs go straight to the
        // scheme dispatch.
        if (DataReader.isOnline() && ByteUtils.isUnsupported(uri)) {
            throw new TransportException(STRINGS[31], 1999);
        }
        // A URI with no scheme, or with scheme STRINGS[1], is read from its path as a local file.
        if ((uri.getScheme() == null) || (uri.getScheme().equalsIgnoreCase(STRINGS[1]))) {
            return readFromFile(uri.getPath());
        }
        // These two schemes are downloaded through downloadBytes, so caching and the length check
        // apply.
        if ((uri.getScheme().equalsIgnoreCase(STRINGS[28])) || (uri.getScheme().equalsIgnoreCase(STRINGS[26]))) {
            return downloadBytes(uri);
        }
        if (uri.getScheme().equalsIgnoreCase(STRINGS[24])) {
            return readLdapAttribute(uri);
        }
        return readFromFile(uri.getPath());
    }

    /**
     * Fetches one attribute value from the directory entry named by the URI path on the URI's
     * host, taking the attribute name from the start of the query. Any failure, including an
     * attribute that is absent, is printed and gives a null result instead of an exception.
     */
    public static byte[] readLdapAttribute(URI uri) {
        try {
            String path = uri.getPath();
            if (path.trim().startsWith("")) {
                path = path.substring(1);
            }
            String query = uri.getQuery();
            String attribute = "";
            if ((query != null) && (query.trim().length() > 0)) {
                int index = query.indexOf("");
                if (index == -1) {
                    attribute = query;
                } else {
                    attribute = query.substring(0, index);
                    // the remaining query parts are split off but not used
                    String rest = query.substring(index, query.length());
                    if (rest.startsWith("")) {
                        rest = rest.substring(1);
                    }
                    index = rest.indexOf("");
                    if (index != -1) {
                        rest.substring(0, index);
                        String rest2 = rest.substring(index, rest.length());
                        if (rest2.startsWith("")) {
                            rest2 = rest2.substring(1);
                        }
                        index = rest2.indexOf("");
                        if (index != -1) {
                            rest2.substring(0, index);
                            String rest3 = rest2.substring(index, rest2.length());
                            if (rest3.startsWith("")) {
                                rest3 = rest3.substring(1);
                            }
                            index = rest3.indexOf("");
                            if (index != -1) {
                                rest3.substring(0, index);
                            }
                        }
                    }
                }
            }
            Hashtable<String, String> environment = new Hashtable<>();
            environment.put(STRINGS[47], STRINGS[2]);
            // The provider URL is STRINGS[25] followed by the host only.
            String providerUrl = STRINGS[25] + uri.getHost();
            environment.put(STRINGS[49], providerUrl);
            DirContext context = new InitialDirContext(environment);
            // For two attribute names (compared ignoring case and surrounding spaces), STRINGS[9]
            // is appended; the suffixed name is used both to request the attribute and to read its
            // value.
            if ((attribute.trim().equalsIgnoreCase(STRINGS[21])) || (attribute.trim().equalsIgnoreCase(STRINGS[23]))) {
                attribute = attribute + STRINGS[9];
            }
            // Only this one attribute is requested, so the returned set holds at most that
            // attribute.
            Attributes attributes = context.getAttributes(path, new String[]{attribute});
            NamingEnumeration<String> ids = attributes.getIDs();
            while (ids.hasMore()) {
                String id = ids.next();
            }
            // The first value of the attribute is returned, cast to byte[]; a missing attribute
            // makes get() return null, and the resulting exception ends in the catch below.
            return (byte[]) attributes.get(attribute).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs a subtree search (scope 2) under base with filter on the directory at the full URI,
     * asking only for attribute STRINGS[22], and collects each value of each returned attribute. A
     * NameNotFoundException is printed and the list gathered so far is returned, possibly empty;
     * other naming errors become code 1999. The context is closed in finally, and errors from
     * closing it are ignored.
     */
    public static List<byte[]> searchLdap(URI uri, String base, String filter)
            throws TransportException {
        List<byte[]> result = new ArrayList<>();
        Hashtable<String, String> environment = new Hashtable<>(5);
        environment.put(STRINGS[6], STRINGS[3]);
        environment.put(STRINGS[4], uri.toString());
        LdapContext context = null;
        try {
            context = new InitialLdapContext(environment, null);
            SearchControls controls = new SearchControls();
            controls.setSearchScope(2);
            controls.setReturningAttributes(new String[]{STRINGS[22]});
            NamingEnumeration<SearchResult> results = context.search(base, filter, controls);
            while ((results != null) && (results.hasMore())) {
                SearchResult searchResult = results.next();
                NamingEnumeration<? extends Attribute> attributes = searchResult.getAttributes().getAll();
                while (attributes.hasMoreElements()) {
                    NamingEnumeration<?> values = attributes.next().getAll();
                    while (values.hasMore()) {
                        // Each value is cast to byte[], so a value that is not binary raises
                        // ClassCastException, which this method does not catch.
                        result.add((byte[]) values.next());
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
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

        return result;
    }

    /**
     * Returns the leading bytes read by a single read call of up to 4096 bytes, so the result can
     * be shorter than 4096 even when more content exists. A source that yields -1 or 0 bytes gives
     * null, and any failure becomes code 1300.
     */
    public static byte[] readPrefix(TransportResource resource)
            throws TransportException {
        InputStream stream = null;
        byte[] prefix = null;
        try {
            stream = openContentStream(resource);
            byte[] buffer = new byte[4096];
            int read = stream.read(buffer, 0, 4096);
            if (read > 0) {
                prefix = new byte[read];
                System.arraycopy(buffer, 0, prefix, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }

        return prefix;
    }

    /**
     * In-memory data takes priority over the URI; with neither, null is returned, and otherwise
     * readData(URI) chooses the source by scheme.
     */
    public static byte[] getContentBytes(TransportResource resource)
            throws TransportException {
        if (resource.getData() != null) {
            return resource.getData();
        }
        URI uri = resource.getUri();
        if (uri == null) {
            return null;
        }
        return readData(uri);
    }

    /**
     * Returns a stream that the caller must close, or null for a null URI, an archive entry that
     * is not found, or a URI that is neither local nor remote.
     */
    public static InputStream openStream(URI uri)
            throws TransportException {
        try {
            if (uri == null) {
                return null;
            }
            // This exception is caught by the catch below, so it reaches the caller with code 1300
            // and the same message.
            if (ByteUtils.isUnsupported(uri)) {
                throw new TransportException(STRINGS[17], 1999);
            }
            if (ByteUtils.isLocal(uri)) {
                // an archive URI points to the entry named by its fragment
                if ((uri.getScheme() != null) && (uri.getScheme().startsWith(STRINGS[37]))) {
                    FileInputStream fileStream = new FileInputStream(uri.getPath());
                    ZipInputStream zipStream = new ZipInputStream(fileStream);
                    ZipEntry entry = zipStream.getNextEntry();
                    while (entry != null) {
                        if (entry.getName().equals(uri.getFragment())) {
                            // The returned stream is positioned at the matched entry, so reads
                            // give only that entry's data until the entry ends.
                            return zipStream;
                        }
                        entry = zipStream.getNextEntry();
                    }
                    return null;
                }
                return new BufferedInputStream(new FileInputStream(uri.getPath()));
            }
            if (!ByteUtils.isRemote(uri)) {
                return null;
            }
            // Remote content is downloaded in full and served from memory, so the cache and length
            // check of downloadBytes apply.
            byte[] data = downloadBytes(uri);
            return new ByteArrayInputStream(data);
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    /**
     * Wraps the in-memory data when the resource has it, otherwise opens the resource URI through
     * openStream.
     */
    public static InputStream openContentStream(TransportResource resource)
            throws TransportException {
        if (resource.getData() != null) {
            return new ByteArrayInputStream(resource.getData());
        }
        return openStream(resource.getUri());
    }

    /**
     * Digests the resource: in-memory data is hashed directly; a URI without a fragment, or one
     * whose scheme starts with STRINGS[43], has its whole stream hashed; any other fragment URI is
     * parsed for the node it names, and that node's canonical form is digested. Null comes back
     * when there is neither data nor URI, when the node is not found, or when
     * canonicalizationMethods is null.
     */
    public static byte[] extractXmlContent(TransportResource resource, SupportedDigestAlgorithm algorithm,
            CanonicalizationMethods canonicalizationMethods)
            throws TransportException {
        PublicProvider provider = new PublicProvider();
        InputStream stream = null;
        byte[] digest = null;
        try {
            byte[] data = resource.getData();

            if (data == null) {
                URI uri = resource.getUri();

                if ((uri != null) && ((uri.getFragment() == null) || (uri.getFragment().length() == 0))) {
                    stream = openContentStream(resource);
                    digest = provider.hashMessage(stream, algorithm);
                } else if ((uri != null) && (uri.getScheme() != null) && (uri.getScheme().startsWith(STRINGS[43]))) {
                    stream = openContentStream(resource);
                    digest = provider.hashMessage(stream, algorithm);
                } else if (uri != null) {
                    Node node = XmlUtils.parseNodeFromStream(uri.getFragment(), openContentStream(resource));
                    if ((node != null) && (canonicalizationMethods != null)) {
                        digest = XmlUtils.digestCanonical(canonicalizationMethods, node, algorithm);
                    }
                }
            } else {
                digest = provider.hashMessage(resource.getData(), algorithm);
            }
        } catch (Exception e) {
            // Any failure, including parse and digest errors, becomes code 1300 with the original
            // message.
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }

        return digest;
    }

    /**
     * Returns the canonical bytes of the whole document, or of the node named by the URI fragment;
     * null in the fragment case when the node is missing or canonicalizationMethods is null. Only
     * IOException is wrapped (code 1300); canonicalization, parser and field errors propagate as
     * declared.
     */
    public static byte[] extractXmlContent(TransportResource resource, CanonicalizationMethods canonicalizationMethods)
            throws TransportException, org.apache.xml.security.c14n.CanonicalizationException, NoSuchFieldException, ParserConfigurationException, SAXException {
        InputStream stream = null;
        byte[] canonical = null;
        try {
            // The stream is opened before the URI is checked, so a null URI parses the resource's
            // in-memory data; the two blocks below do not both run, because the second requires a
            // non-null URI.
            stream = openContentStream(resource);
            URI uri = resource.getUri();

            if (uri == null) {
                canonical = XmlUtils.canonicalize(canonicalizationMethods, XmlUtils.parseDocument(stream));
            }

            if ((uri != null) && ((uri.getFragment() == null) || (uri.getFragment().length() == 0))) {
                canonical = XmlUtils.canonicalize(canonicalizationMethods, XmlUtils.parseDocument(stream));
            } else if (uri != null) {
                // The fragment is resolved against a second stream opened from the same resource.
                Node node = XmlUtils.parseNodeFromStream(uri.getFragment(), openContentStream(resource));
                if ((node != null) && (canonicalizationMethods != null)) {
                    canonical = XmlUtils.canonicalize(canonicalizationMethods, node);
                }
            }

        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }

        return canonical;
    }

    /**
     * Base64-encodes the resource content. When hasDataAbove(1024000) holds, the encoding goes to
     * a temporary file and the returned bytes are that locator's string form in the platform
     * charset; otherwise the encoded bytes themselves are returned, so callers have to tell the
     * two kinds of result apart.
     */
    public static byte[] encodeBase64(TransportResource resource)
            throws TransportException, ProviderException {
        InputStream stream = null;
        try {
            stream = openContentStream(resource);
            PublicProvider provider = new PublicProvider();
            // large content is encoded into a temporary file whose locator is returned
            if (resource.hasDataAbove(1024000)) {
                File file = FileLocator.createTempFile(STRINGS[0]);
                FileLocator locator = new FileLocator(1, file);
                FileOutputStream output = new FileOutputStream(file);
                provider.binToB64Bytes(stream, output);
                output.close();
                return locator.toString().getBytes();
            }
            return provider.binToB64Bytes(stream);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets HTTP and HTTPS proxies for the whole system through ProxyManager, then downloads one
     * URI with downloadBytes and prints it decoded with charset STRINGS[35].
     */
    public static void main(String[] args) throws Exception {
        ProxyProperties httpProxy = new ProxyProperties();
        httpProxy.setProxyHost(STRINGS[34]);
        httpProxy.setProxyPort(STRINGS[19]);

        ProxyProperties httpsProxy = new ProxyProperties();
        httpsProxy.setProxyHost(STRINGS[10]);
        httpsProxy.setProxyPort(STRINGS[40]);

        ProxyManager proxyManager = ProxyManager.getInstance();
        proxyManager.setProxy(ProxyProtocol.HTTP, httpProxy);
        proxyManager.setProxy(ProxyProtocol.HTTPS, httpsProxy);
        proxyManager.setProxyInTheSystem();

        byte[] data = downloadBytes(new URI(STRINGS[41]));

        String text = new String(data, STRINGS[35]);
        System.out.println(text);
    }

    /**
     * Changes the mode for all later calls in the process; postBytes and postData read it once at
     * entry, so a call already running keeps the mode it started with.
     */
    public static void setOffline(boolean offline) {
        DataReader.offline = offline;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static boolean isOnline() {
        return !isOffline();
    }
}
