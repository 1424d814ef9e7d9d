/*
 * Reads bytes from local files, HTTP and HTTPS URLs, open streams and directory (JNDI) entries,
 * and posts byte bodies over HTTP; readData(URI) picks the source from the URI's scheme. The
 * TransportSource, TransportResource and TransportData wrappers are resolved the same way: bytes
 * they hold come first, otherwise their URI is read, and computeDigest hashes either one through
 * PublicProvider. Scheme names, request methods, header names and values, and directory settings
 * all come from stringTable, which the static initializer fills before any method here can run.
 * Failures surface as TransportException with a code: 1300 for local reads and digests, 1501 when
 * fetchBytes meets a FileNotFoundException, and 1999 for the rest, while readDirectoryAttribute
 * returns null instead of throwing.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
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

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;

public class DataReader {
    public static final int DEFAULT_RETRIES = 0;
    /**
     * Timeouts are in milliseconds; the methods below pass the same values, 15000 and 30000, as
     * literals rather than through these constants.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;
    /**
     * The static initializer fills this with 19 entries, each read by index: [0] is the request
     * property set on every connection, [1] to [4] are schemes compared in readData(URI) and
     * openUrlConnection, [6] carries the body length, [8] and [15] are request methods, and [7],
     * [17] and [18] are values for header [0]. [9] to [14] build the directory context and the
     * attribute name, and [16] is a message key.
     */
    private static final String[] stringTable;

    /** The obfuscator's switch that 007's copy holds and sets when it loads (its ordinary path), read by 007's
     * {@code PoolMaintainer}. */
    private static String currentTag = "";

    /**
     * A single static value is shared by every caller of this class, and each call replaces the
     * previous tag.
     */
    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    /** The obfuscator's switch that 009's transport helpers test: unset, their ordinary path. */
    public static pl.com.galmelix.xml.AbstractXmlNode[] getState() {
        return null;
    }

    /**
     * The name goes straight to java.io.File, so a relative name resolves against the process
     * working directory.
     */
    public static byte[] readFromFile(String name) throws TransportException {
        File file = new File(name);
        return DataReader.readData(file);
    }

    /**
     * The buffer is sized from available() and filled by one read call, so the result has the
     * length available() reported when the stream opened; a missing or unreadable file surfaces as
     * code 1300.
     */
    public static byte[] readData(File file) throws TransportException {
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            return data;
        }
        catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        }
        finally {
            try {
                // This finally runs after both the return and the wrapped throw, so the file
                // handle is released on either path.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {
                // a failure while closing is ignored
            }
        }
    }

    /**
     * Must run before the connection connects, because HttpURLConnection rejects changes to the
     * method and request properties once connected; it also sets the single header named by
     * stringTable[0] to headerValue.
     */
    public static void configureConnection(HttpURLConnection connection, String method, boolean doInput, boolean doOutput, boolean useCaches, String headerValue, int connectTimeout, int readTimeout) throws IOException {
        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);
        connection.setRequestProperty(stringTable[0], headerValue);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static HttpURLConnection openConnection(URL url, String method, boolean doInput, boolean doOutput, boolean useCaches, String headerValue, int conTimeout, int readTimeout) throws IOException {
        // openConnection returns a URLConnection, so a URL whose handler is not HTTP-based makes
        // this cast throw ClassCastException; opening does not yet connect, so configuration can
        // still follow.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        DataReader.configureConnection(connection, method, doInput, doOutput, useCaches, headerValue, conTimeout, readTimeout);
        return connection;
    }

    private static HttpsURLConnection openTrustAllHttpsConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // No SSLContext or trust manager is installed on this connection, so the JVM's default
        // socket factory and hostname verifier apply.
        HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
        return urlConnection;
    }

    private static HttpsURLConnection openHttpsConnection(URL url, String method, boolean doInput, boolean doOutput, boolean useCaches, String headerValue, int conTimeout, int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection connection = DataReader.openTrustAllHttpsConnection(url);
        DataReader.configureConnection(connection, method, doInput, doOutput, useCaches, headerValue, conTimeout, readTimeout);
        return connection;
    }

    public static HttpURLConnection openUrlConnection(URL url, String method, boolean doInput, boolean doOutput, boolean useCaches, String headerValue, int conTimeout, int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Only a protocol equal to stringTable[2], ignoring case, takes the plain path; every
        // other protocol is cast to HttpsURLConnection, and that cast throws ClassCastException
        // for a connection that is not HTTPS.
        if (url.getProtocol().equalsIgnoreCase(stringTable[2])) {
            return DataReader.openConnection(url, method, doInput, doOutput, useCaches, headerValue, conTimeout, readTimeout);
        }
        return DataReader.openHttpsConnection(url, method, doInput, doOutput, useCaches, headerValue, conTimeout, readTimeout);
    }

    public static HttpURLConnection openUriConnection(URI uri) throws TransportException {
        try {
            // Input and output are both enabled and caching is off; the caller receives a
            // connection that has not yet connected and is responsible for disconnecting it. A
            // relative URI makes toURL throw, which is reported as code 1999.
            return DataReader.openUrlConnection(uri.toURL(), stringTable[15], true, true, false, stringTable[17], 15000, 30000);
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    public static byte[] fetchBytes(URL url) throws TransportException {
        HttpURLConnection connection = null;
        try {
            // Output is disabled here, unlike in openUriConnection, so no body is sent; the
            // response is copied in 4096-byte chunks until read returns -1.
            connection = DataReader.openUrlConnection(url, stringTable[15], true, false, false, stringTable[17], 15000, 30000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count = 0;
            int allCount = 0;
            // getInputStream performs the request; HttpURLConnection throws FileNotFoundException
            // for a 404 response, and the first catch maps that to code 1501.
            BufferedInputStream bin = new BufferedInputStream(connection.getInputStream());
            while ((count = bin.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                allCount += count;
            }
            bin.close();
            return out.toByteArray();
        }
        catch (FileNotFoundException e) {
            String message = e.getMessage();
            // A null exception message becomes an empty argument, so MessageFormat does not put
            // the word null into the pattern fetched under key stringTable[16].
            String text = message != null ? e.getMessage() : "";
            message = MessageFormat.format(MessageManager.getMessage(stringTable[16]), text);
            throw new TransportException(message, 1501);
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
        finally {
            // Runs after the return and after every throw, so the connection is released on
            // success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] postData(URL url, byte[] msg) throws TransportException {
        HttpURLConnection connection = null;
        // The start event is logged before the connection opens and the end event is logged in
        // finally, so the end event appears even when the request fails.
        LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);
        try {
            // Calls openConnection directly instead of openUrlConnection; HTTPS URLs still work
            // because HttpsURLConnection extends HttpURLConnection, but the stringTable[2]
            // protocol check is skipped.
            connection = DataReader.openConnection(url, stringTable[8], true, true, false, stringTable[7], 15000, 30000);
            // Must be set before getOutputStream, because opening the output stream connects and
            // request properties can no longer change after that; an empty body gives the value
            // "0".
            connection.setRequestProperty(stringTable[6], Integer.toString(msg.length));
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(msg);
            out.flush();
            out.close();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            BufferedInputStream bin = new BufferedInputStream(connection.getInputStream());
            while ((count = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, count);
            }
            bin.close();
            return bout.toByteArray();
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
            LogManager.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);
        }
    }

    /**
     * The same exchange as postData, but with the stringTable[18] header value and no start or end
     * log events.
     */
    public static byte[] postDataWithoutLogging(URL url, byte[] msg) throws TransportException {
        HttpURLConnection connection = null;
        try {
            connection = DataReader.openConnection(url, stringTable[8], true, true, false, stringTable[18], 15000, 30000);
            connection.setRequestProperty(stringTable[6], Integer.toString(msg.length));
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(msg);
            out.flush();
            out.close();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            BufferedInputStream bin = new BufferedInputStream(connection.getInputStream());
            while ((count = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, count);
            }
            bin.close();
            return bout.toByteArray();
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Drains the stream in 4096-byte chunks. On success, closing the BufferedInputStream also
     * closes the caller's stream; on a read failure the stream stays open and the error becomes
     * code 1999.
     */
    public static byte[] readData(InputStream in) throws TransportException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count = 0;
            BufferedInputStream bin = new BufferedInputStream(in);
            while ((count = bin.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            bin.close();
            return out.toByteArray();
        }
        catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
        finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, and its bytes were already copied
                // out by toByteArray.
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readData(URI uri) throws TransportException {
        // The branches are tried in order. No scheme, or scheme stringTable[4], reads a local
        // file; stringTable[2] or stringTable[1] goes to fetchBytes; stringTable[3] goes to the
        // directory; any other scheme falls back to reading the URI path as a local file. Example:
        // the relative URI data/in.bin has no scheme, so it is read from the working directory.
        String scheme = uri.getScheme();
        if (scheme == null) {
            return DataReader.readFromFile(uri.getPath());
        }
        if (uri.getScheme().equalsIgnoreCase(stringTable[4])) {
            return DataReader.readFromFile(uri.getPath());
        }
        if (uri.getScheme().equalsIgnoreCase(stringTable[2]) || uri.getScheme().equalsIgnoreCase(stringTable[1])) {
            try {
                return DataReader.fetchBytes(uri.toURL());
            }
            catch (MalformedURLException e) {
                throw new TransportException(e.getMessage(), 1999);
            }
        }
        // Unlike the checks above, this comparison is case-sensitive, so a scheme that differs
        // only in case falls through to the file read.
        if (uri.getScheme().equals(stringTable[3])) {
            // The directory branch returns null on any failure instead of throwing, so callers of
            // readData(URI) can receive null here.
            return DataReader.readDirectoryAttribute(uri);
        }
        return DataReader.readFromFile(uri.getPath());
    }

    /** A source's bytes: those it holds, else what its URI points at (011's signers read their input so). */
    public static byte[] readAll(TransportSource source) throws TransportException {
        // Held bytes win even when a URI is also set; an empty held array is returned as is, and
        // with neither bytes nor URI the result is null rather than an exception.
        if (source.getData() != null) {
            return source.getData();
        }
        return source.getUri() == null ? null : readData(source.getUri());
    }

    /** The same for 024's twin {@link TransportResource} (005's signers read their input so). */
    public static byte[] readAll(TransportResource source) throws TransportException {
        if (source.getData() != null) {
            return source.getData();
        }
        return source.getUri() == null ? null : readData(source.getUri());
    }

    /**
     * The whole content is loaded into memory before it is wrapped, and a null from readAll passes
     * through as a null stream.
     */
    public static InputStream openStream(TransportSource source) throws TransportException {
        byte[] data = readAll(source);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /** The digest of a source's data: the bytes it holds, else what its URI points at, read as a stream. */
    public static byte[] computeDigest(TransportSource source, SupportedDigestAlgorithm algorithm) throws TransportException {
        return computeDigest(source.getData(), source.getUri(), algorithm);
    }

    /** The same for 024's twin {@link TransportResource} (001's signers digest their input so). */
    public static byte[] computeDigest(TransportResource source, SupportedDigestAlgorithm algorithm) throws TransportException {
        return computeDigest(source.getData(), source.getUri(), algorithm);
    }

    /**
     * Creates a new provider on each call and hashes held bytes directly; otherwise it opens the
     * URI. A missing scheme means a file path, and any other scheme goes through URL.openStream,
     * so a scheme with no URL handler fails in toURL. With neither data nor URI, the null URI
     * throws; that failure, like every other here, becomes code 1300.
     */
    private static byte[] computeDigest(byte[] data, URI uri, SupportedDigestAlgorithm algorithm) throws TransportException {
        PublicProvider provider = new PublicProvider();
        try {
            if (data != null) {
                return provider.hashMessage(data, algorithm);
            }
            InputStream in = new BufferedInputStream(uri.getScheme() == null
                    ? new FileInputStream(uri.getPath()) : uri.toURL().openStream());
            // The inner finally closes the stream even when hashing throws, before the outer catch
            // wraps the error.
            try {
                return provider.hashMessage(in, algorithm);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            throw new TransportException(ex.getMessage(), 1300);
        }
    }

    /** The same for {@link TransportResource} (001's signers read their input so). */
    public static InputStream openStream(TransportResource source) throws TransportException {
        byte[] data = readAll(source);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /** 002's twin of {@link TransportSource}: the bytes it holds, else what its URI points at. */
    public static InputStream openStream(TransportData source) throws TransportException {
        // Uses the same order as readAll: held bytes first, then the URI through readData(URI),
        // otherwise null.
        byte[] data = source.getData() != null ? source.getData()
                : source.getUri() == null ? null : readData(source.getUri());
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /** The first bytes of the data (up to 16), which tell its format. */
    public static byte[] readFormat(TransportData source) throws TransportException {
        InputStream in = openStream(source);
        if (in == null) {
            return null;
        }
        // Try-with-resources on the existing variable closes the stream on both paths. readNBytes
        // stops at the end of the data, so 10 bytes of content give a 10-byte array and empty
        // content gives an empty one, although openStream has already loaded the full content.
        try (in) {
            return in.readNBytes(16);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    /**
     * Reads one attribute of one directory entry: the entry name is taken from the URI path, the
     * attribute name from the query, and the directory from the host. Every exception, including a
     * missing attribute (where get returns null) or a value that is not a byte array, is printed
     * and turned into a null result.
     */
    public static byte[] readDirectoryAttribute(URI uri) {
        try {
            String path = uri.getPath();
            if (path.trim().startsWith("")) {
                path = path.substring(1);
            }
            String query = uri.getQuery();
            String attribute = "";
            String secondPart = "";
            String thirdPart = "";
            String fourthPart = "";
            // the attribute name is the part of the query before the first separator
            if (query != null && query.trim().length() > 0) {
                int ndx = query.indexOf("");
                if (ndx == -1) {
                    attribute = query;
                } else {
                    attribute = query.substring(0, ndx);
                    String rest = query.substring(ndx, query.length());
                    if (rest.startsWith("")) {
                        rest = rest.substring(1);
                    }
                    ndx = rest.indexOf("");
                    if (ndx != -1) {
                        rest.substring(0, ndx);
                        rest = rest.substring(ndx, rest.length());
                        if (rest.startsWith("")) {
                            rest = rest.substring(1);
                        }
                        ndx = rest.indexOf("");
                        if (ndx != -1) {
                            rest.substring(0, ndx);
                            rest = rest.substring(ndx, rest.length());
                            if (rest.startsWith("")) {
                                rest = rest.substring(1);
                            }
                            ndx = rest.indexOf("");
                            if (ndx != -1) {
                                rest.substring(0, ndx);
                            }
                        }
                    }
                }
            }
            // Only the URI's host goes into the provider address, after the stringTable[9] prefix,
            // so any port or user info in the URI is ignored; the other entry pairs
            // stringTable[12] with stringTable[14].
            Hashtable environment = new Hashtable();
            environment.put(stringTable[12], stringTable[14]);
            String hostAddress = stringTable[9] + uri.getHost();
            environment.put(stringTable[10], hostAddress);
            DirContext context = new InitialDirContext(environment);
            // The comparison trims whitespace and ignores case, but the stringTable[13] suffix is
            // appended to the untrimmed name, and that suffixed name is used both to request the
            // attribute and to look it up.
            boolean needsSuffix = attribute.trim().equalsIgnoreCase(stringTable[11]);
            if (needsSuffix) {
                attribute = attribute + stringTable[13];
            }
            String[] attributeIds = new String[1];
            attributeIds[0] = attribute;
            Attributes attributes = context.getAttributes(path, attributeIds);
            NamingEnumeration namingEnum = attributes.getIDs();
            while (namingEnum.hasMore()) {
                String id = (String)namingEnum.next();
            }
            // Attribute.get() returns a single value, so any further values of a multi-valued
            // attribute are dropped here, unlike readCertificates, which collects every value.
            return (byte[])attributes.get(attribute).get();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The values of the directory entries under {@code baseName} that match {@code filter}: the
     * directory's host and the attribute (the first field of the query) are the URI's, as in
     * {@link #readDirectoryAttribute(URI)}.
     */
    public static List<byte[]> readCertificates(URI uri, String baseName, String filter) throws TransportException {
        try {
            String query = uri.getQuery();
            // Takes the text before the first '?' in the query, so query cert?x?y gives cert and a
            // missing query gives an empty attribute name; the -1 limit keeps trailing empty
            // fields, but only the first field is used.
            String attribute = query == null ? "" : query.split("\\?", -1)[0];
            Hashtable environment = new Hashtable();
            environment.put(stringTable[12], stringTable[14]);
            environment.put(stringTable[10], stringTable[9] + uri.getHost());
            DirContext context = new InitialDirContext(environment);
            if (attribute.trim().equalsIgnoreCase(stringTable[11])) {
                attribute = attribute + stringTable[13];
            }
            SearchControls controls = new SearchControls();
            // Subtree scope searches baseName and every level below it, and each match returns
            // only the one requested attribute.
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String[] { attribute });
            List<byte[]> values = new ArrayList<byte[]>();
            NamingEnumeration<SearchResult> results = context.search(baseName, filter, controls);
            while (results.hasMore()) {
                Attribute found = results.next().getAttributes().get(attribute);
                // Every value of the attribute is added in the order the directory returns them; a
                // match without the attribute adds nothing, so a search with no matches yields an
                // empty list.
                for (int i = 0; found != null && i < found.size(); i++) {
                    // A value that is not a byte array throws ClassCastException, which the catch
                    // below does not cover, so that exception propagates unwrapped instead of as
                    // code 1999.
                    values.add((byte[]) found.get(i));
                }
            }
            context.close();
            return values;
        } catch (NamingException e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    /**
     * Passes a null URI, so the first dereference in readDirectoryAttribute throws; the catch
     * there prints the trace and returns null, and args is never read.
     */
    public static void runDirectoryLookup(String[] args) throws Exception {
        DataReader.readDirectoryAttribute(null);
    }

    // decodes the string table; every character is XOR-ed with a key cycling through five values
    static {
        // Nineteen slots, one for each encoded entry, filled in index order.
        String[] decoded = new String[19];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // The value -1 selects the default branch first, which stores index 0; after that each
        // case k stores index k+1 and selects case k+1, until case 17 stores index 18.
        int nextCase = -1;
        decodeAll: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] work = chars;
            // This flag alternates between the character-transform step (0) and the end-of-string
            // test (1); the end test runs again after each transformed character.
            int checking = length <= 1 ? 0 : 1;
            while (true) {
                if (checking == 0) {
                    char[] xorTarget = work;
                    int xorIndex = position;
                    while (true) {
                        char current = xorTarget[xorIndex];
                        int key;
                        // The key depends on the character's position modulo 5, so positions 0 and
                        // 5 share a key and position 7 uses the third key.
                        switch (position % 5) {
                            case 0: {
                                key = 39;
                                break;
                            }
                            case 1: {
                                key = 118;
                                break;
                            }
                            case 2: {
                                key = 63;
                                break;
                            }
                            case 3: {
                                key = 110;
                                break;
                            }
                            default: {
                                key = 108;
                                break;
                            }
                        }
                        xorTarget[xorIndex] = (char)(current ^ key);
                        ++position;
                        if (limit != 0) {
                            break;
                        }
                        xorTarget = work;
                        xorIndex = limit;
                    }
                    checking = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(work).intern();
                    switch (currentCase) {
                        case 0: {
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decodeAll;
                        }
                        case 1: {
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decodeAll;
                        }
                        case 2: {
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decodeAll;
                        }
                        case 3: {
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextCase = 4;
                            continue decodeAll;
                        }
                        case 4: {
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextCase = 5;
                            continue decodeAll;
                        }
                        case 5: {
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextCase = 6;
                            continue decodeAll;
                        }
                        case 6: {
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextCase = 7;
                            continue decodeAll;
                        }
                        case 7: {
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            nextCase = 8;
                            continue decodeAll;
                        }
                        case 8: {
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            nextCase = 9;
                            continue decodeAll;
                        }
                        case 9: {
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            nextCase = 10;
                            continue decodeAll;
                        }
                        case 10: {
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            nextCase = 11;
                            continue decodeAll;
                        }
                        case 11: {
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            nextCase = 12;
                            continue decodeAll;
                        }
                        case 12: {
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            nextCase = 13;
                            continue decodeAll;
                        }
                        case 13: {
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            nextCase = 14;
                            continue decodeAll;
                        }
                        case 14: {
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            nextCase = 15;
                            continue decodeAll;
                        }
                        case 15: {
                            target[index] = value;
                            target = decoded;
                            index = 17;
                            encoded = "";
                            nextCase = 16;
                            continue decodeAll;
                        }
                        case 16: {
                            target[index] = value;
                            target = decoded;
                            index = 18;
                            encoded = "";
                            nextCase = 17;
                            continue decodeAll;
                        }
                        case 17: {
                            target[index] = value;
                            // The final field is assigned once, only after all nineteen slots are
                            // filled; class initialization runs this before any static method, so
                            // no method sees a partly built table.
                            stringTable = decoded;
                            break decodeAll;
                        }
                        default: {
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decodeAll;
                        }
                    }
                }
                checking = 0;
            }
        }
    }

    // the obfuscator's switches that 011's TransportSource tests; as they stand, it takes its ordinary path
    public static boolean isActive() {
        return true;
    }

    public static boolean isBypassed() {
        return false;
    }

    /** Offline mode (001's copy of this reader; its stale-session filter asks for it): nothing sets it here. */
    private static boolean offline;

    /**
     * offline keeps its default value of false, so this returns false and isOnline returns true.
     */
    public static boolean isOffline() {
        return offline;
    }

    /**
     * Defined as the negation of isOffline, so the two methods can never disagree.
     */
    public static boolean isOnline() {
        return !isOffline();
    }
}
