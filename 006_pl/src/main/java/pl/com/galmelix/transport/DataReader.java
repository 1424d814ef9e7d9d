/*
 * Reads binary content from local files, entries inside zip archives, HTTP or HTTPS URLs and JNDI
 * directory entries, sends byte arrays as HTTP request bodies, and derives digests, Base64 text
 * and canonical XML from a ResourceSource. URI reads go through readData(URI) or openInputStream,
 * which choose a path by scheme or by the ByteUtils locality checks; remote reads end in
 * downloadUri, which can serve or fill TempFileCache files. Every HTTP connection is opened
 * through openProtocolConnection and configureConnection, so timeouts come from ConnectionSettings
 * and the fixed request properties are set in one place. Scheme names, header names and other
 * texts come from the shared strings table, which the static initializer fills when the class
 * loads. Failures surface as TransportException carrying a numeric code such as 1300, 1501 or
 * 1999.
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
import pl.com.galmelix.config.net.ConnectionSettings;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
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

/**
 * <p>
 * The class is responsible for retrieving binary resources from various sources
 * and protocols.
 * </p>
 */
public class DataReader {

    public static final int NONE = 0;

    /**
     * Treats the name as a plain filesystem path with no scheme handling, so a URI string passed
     * here names a file literally.
     */
    public static byte[] readFromFile(String fileName) throws TransportException {
        File file = new File(fileName);
        return readData(file);
    }

    /**
     * A missing or unreadable file surfaces as an IOException from the FileInputStream constructor
     * and is rewrapped with code 1300; a failure while reading comes back from
     * readData(InputStream) already wrapped with code 1999 and passes through unchanged.
     */
    public static byte[] readData(File file) throws TransportException {

        byte[] resultData = null;

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            resultData = readData(inputStream);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            // The null check covers the case where the constructor threw before any stream
            // existed; errors on close are dropped so that they cannot hide the result or an
            // earlier exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return resultData;
    }

    /**
     * Drains the stream to its end into memory and closes it, so the caller's stream is unusable
     * afterwards. An empty stream yields a zero-length array rather than null, and any exception,
     * a null stream included, becomes code 1999.
     */
    public static byte[] readData(InputStream inputStream) throws TransportException {

        byte[] resultData = null;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buff = new byte[4096];
            int readed;

            // Closing this wrapper also closes the caller's stream, which is why readData(File)
            // closing it again in its finally block is harmless.
            BufferedInputStream bufIs = new BufferedInputStream(inputStream);

            while ((readed = bufIs.read(buff)) != -1) {
                output.write(buff, 0, readed);
            }

            bufIs.close();

            resultData = output.toByteArray();

        } catch (Exception e) {

            throw new TransportException(e.getMessage(), 1999);
        }

        return resultData;
    }

    /**
     * Dispatches by scheme, compared case-insensitively with table entries: a missing scheme or
     * the first matched one reads the URI path as a file, two others download over HTTP, one reads
     * a directory attribute, and any other scheme falls back to a file read of the path. The
     * ByteUtils check runs first, so rejected URIs never reach any branch.
     */
    public static byte[] readData(URI uri) throws TransportException {

        if (ByteUtils.isUnsupported(uri)) {
            throw new TransportException(strings[23], 1999);
        }

        String scheme = uri.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase(strings[17])) {
            return readFromFile(uri.getPath());
        }
        if (scheme.equalsIgnoreCase(strings[42]) || scheme.equalsIgnoreCase(strings[19])) {
            return downloadUri(uri);
        }
        if (scheme.equalsIgnoreCase(strings[27])) {
            // Unlike the other branches, this one returns null instead of throwing when the lookup
            // fails.
            return readDirectoryAttribute(uri);
        }
        return readFromFile(uri.getPath());
    }

    /**
     * Returns a connection that is configured but not yet connected, with output enabled, so the
     * caller can still write a body and must disconnect it. Any failure, including a URI that
     * cannot become a URL, becomes code 1999.
     */
    public static HttpURLConnection openUriConnection(URI uri) throws TransportException {

        try {
            return openProtocolConnection(uri.toURL(), strings[8], true, true, false, strings[29],
                    ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    /**
     * Downloads the whole body into memory. With TempFileCache enabled, a cached copy is returned
     * without opening any connection; otherwise the body is copied to the cache file as it is
     * read, so the next call for the same URI is served from disk. Gzip or deflate content
     * encodings, chosen by comparing the header with table entries, are decoded before the bytes
     * are returned.
     */
    public static byte[] downloadUri(URI uri) throws TransportException {

        byte[] readedBytes = null;
        OutputStream saveFileOutputStream = null;

        HttpURLConnection connection = null;

        try {

            Timer readTimer = new Timer();

            boolean useTempCache = TempFileCache.isEnabled();

            // The cache file is opened before the connection, so a failed download can leave a
            // partly written file behind for TempFileCache to find.
            if (useTempCache) {
                if (TempFileCache.isCached(uri)) {
                    return readData(TempFileCache.getFile(uri));
                }
                File cacheFile = TempFileCache.cacheFileFor(uri);
                saveFileOutputStream = new BufferedOutputStream(
                        new FileOutputStream(cacheFile), 64 * 1024);
            }

            URL url = uri.toURL();

            connection = openProtocolConnection(url, strings[24], true, false, false, strings[34],
                    ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());

            // getResponseCode sends the request and reads the status line; HttpURLConnection
            // returns -1 when the response is not valid HTTP, which the check in the finally block
            // uses to skip the statistics.
            int retCode = connection.getResponseCode();
            byte[] data = new byte[4096];
            Long msgLength = (long) 0;
            InputStream inputStream = null;
            org.mozilla.jss.asn1.a getASN1InputStream = null;

            try {
                readTimer.start();

                inputStream = connection.getInputStream();

                // The raw connection stream is wrapped here, before any decompression, so the
                // wrapper sees the bytes exactly as they arrived on the wire.
                getASN1InputStream = new org.mozilla.jss.asn1.a(inputStream);

                // getContentEncoding may be null, so the table entry sits on the left of equals to
                // avoid a NullPointerException; an unknown encoding passes the bytes through
                // unchanged.
                if (strings[40].equals(connection.getContentEncoding())) {
                    inputStream = new GZIPInputStream(getASN1InputStream);
                } else {
                    if (strings[35].equals(connection.getContentEncoding())) {
                        inputStream = new InflaterInputStream(getASN1InputStream);
                    } else {
                        inputStream = getASN1InputStream;
                    }
                }

                inputStream = new BufferedInputStream(inputStream, 64 * 1024);

                int readed;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The two loops differ only in also writing to the cache file, which keeps the
                // null test out of the per-chunk path.
                if (saveFileOutputStream == null) {
                    while ((readed = inputStream.read(data)) != -1) {

                        // Counts decoded bytes, so for a gzip body msgLength exceeds the received
                        // length; 10,000 bytes received that inflate to 40,000 give a ratio of 4.0
                        // in the printed statistics.
                        msgLength += readed;
                        baos.write(data, 0, readed);
                    }
                } else {
                    while ((readed = inputStream.read(data)) != -1) {

                        msgLength += readed;
                        baos.write(data, 0, readed);
                        saveFileOutputStream.write(data, 0, readed);
                    }
                }

                readedBytes = baos.toByteArray();

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                // Flushing here pushes out the last buffered bytes of the 64 KB buffer before
                // close; the outer finally closes the stream again, which has no further effect.
                if (saveFileOutputStream != null) {
                    saveFileOutputStream.flush();
                    saveFileOutputStream.close();
                }

                readTimer.stop();

                if (retCode >= 0) {
                    // bytes received from the connection, before any decompression
                    int receivedLength = getASN1InputStream != null ? getASN1InputStream.a()
                            : connection.getContentLength();

                    // The statistics are computed in double, so a zero elapsed time or zero
                    // received length gives Infinity or NaN instead of throwing.
                    System.out.printf(strings[1], connection.getURL().toString(), retCode,
                            connection.getContentType(), connection.getContentEncoding(),
                            connection.getContentLength(), receivedLength, msgLength,
                            readTimer.getMillisecounds() / 1000.0,
                            (double) receivedLength / (readTimer.getMillisecounds() / 1000.0),
                            msgLength.doubleValue() / receivedLength);

                    // A negative content length means the server sent no Content-Length header, so
                    // the check runs only when a length was declared. An exception thrown from
                    // this finally block replaces any exception already leaving the inner try.
                    if (connection.getContentLength() >= 0
                            && connection.getContentLength() != receivedLength) {
                        String msg = MessageFormat.format(MessageManager.getMessage(strings[12]),
                                receivedLength, connection.getContentLength());
                        throw new TransportException(msg, 1502);
                    }
                }
            }

        } catch (FileNotFoundException ex) {

            // HttpURLConnection throws FileNotFoundException from getInputStream for 404 and 410
            // responses, so this branch maps a missing remote resource to code 1501.
            String msg = ex.getMessage();
            throw new TransportException(MessageFormat.format(MessageManager.getMessage(strings[41]),
                    msg != null ? ex.getMessage() : ""), 1501);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1999);
        } finally {

            if (saveFileOutputStream != null) {
                try {
                    saveFileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // disconnect runs on every path, including a cache hit where connection is still null
            // and nothing was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return readedBytes;
    }

    /**
     * Sends data as the request body on a plain HttpURLConnection and returns the whole response
     * body. A null data array fails inside the try and becomes code 1999, and the end log event is
     * written on every path, after a failure as well.
     */
    public static byte[] postData(URL url, byte[] data) throws TransportException {

        byte[] systemData = null;

        OutputStream os = null;
        InputStream is = null;

        HttpURLConnection connection = null;

        LogConfigurator.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_START);

        try {

            // Open HttpURLConnection and set the method.
            connection = openHttpConnection(url, strings[38], true, true, false, strings[9],
                    ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());

            // The body length is sent as a request property taken from data.length, which must
            // match the number of bytes written just below.
            connection.setRequestProperty(strings[49], Integer.toString(data.length));

            // The output stream is closed before getInputStream is called, which completes the
            // request so the response can be read.
            try {
                os = connection.getOutputStream();
                os.write(data);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }

            is = connection.getInputStream();

            systemData = readData(is);

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            LogConfigurator.logEvent(Level.INFO, LogEvent.READ_TIMESTAMP_END);
        }

        return systemData;
    }

    /**
     * Behaves like postData with a different method and request-type entry from the table, which
     * configureConnection matches to add the request-type property. The response is drained
     * through a 1 KB buffer instead of readData.
     */
    public static byte[] postDataStream(URL url, byte[] data) throws TransportException {

        DataOutputStream os = null;

        byte[] systemData = null;
        ByteArrayOutputStream baos = null;

        HttpURLConnection connection = null;

        try {
            // Open HttpURLConnection and set the method.
            connection = openHttpConnection(url, strings[31], true, true, false, strings[14],
                    ConnectionSettings.getConnectTimeout(), ConnectionSettings.getReadTimeout());

            connection.setRequestProperty(strings[3], Integer.toString(data.length));

            os = new DataOutputStream(connection.getOutputStream());
            os.write(data);
            os.flush();
            os.close();

            baos = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            BufferedInputStream bufIs;
            int readed;

            bufIs = new BufferedInputStream(connection.getInputStream());

            while ((readed = bufIs.read(buff)) != -1) {
                baos.write(buff, 0, readed);
            }

            bufIs.close();

            systemData = baos.toByteArray();

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }

        return systemData;
    }

    /**
     * Fetches one attribute of the directory entry named by the URI path, on the host named by the
     * URI; the leading part of the query names the attribute. Any exception, including an absent
     * attribute, is printed and yields null rather than a TransportException.
     */
    public static byte[] readDirectoryAttribute(URI uri) {

        try {
            String path = uri.getPath();
            if (path.trim().startsWith("")) {
                // The first character of the path is dropped before the path is used as the
                // directory entry name.
                path = path.substring(1);
            }
            String queryString = uri.getQuery();

            String C = "";
            String CN = "";
            String O = "";

            String returningAttributeString = "";

            if (queryString != null && queryString.trim().length() > 0) {
                int q = queryString.indexOf("");

                if (q != -1) {

                    returningAttributeString = queryString.substring(0, q);

                    queryString = queryString.substring(q, queryString.length());

                    if (queryString.startsWith("")) {
                        queryString = queryString.substring(1);
                    }

                    q = queryString.indexOf("");

                    if (q != -1) {
                        C = queryString.substring(0, q);

                        queryString = queryString.substring(q, queryString.length());

                        if (queryString.startsWith("")) {
                            queryString = queryString.substring(1);
                        }

                        q = queryString.indexOf("");

                        if (q != -1) {
                            CN = queryString.substring(0, q);

                            queryString = queryString.substring(q, queryString.length());

                            if (queryString.startsWith("")) {
                                queryString = queryString.substring(1);
                            }

                            q = queryString.indexOf("");

                            if (q != -1) {
                                O = queryString.substring(0, q);
                            }
                        }
                    }
                } else {
                    returningAttributeString = queryString;
                }
            }

            // The JNDI environment is built from table entries; the provider URL joins a table
            // prefix with uri.getHost(), so a port given in the URI is not carried over.
            Hashtable env = new Hashtable();
            env.put(strings[6], strings[25]);

            String host = strings[47] + uri.getHost();
            env.put(strings[43], host);

            DirContext ctx = new InitialDirContext(env);

            // For either of two attribute names from the table, a table suffix is appended, and
            // that suffixed name is used both for the lookup and to fetch the value below.
            if (returningAttributeString.trim().equalsIgnoreCase(strings[44])
                    || returningAttributeString.trim().equalsIgnoreCase(strings[26])) {
                returningAttributeString += strings[0];
            }
            String[] attrIDs = new String[1];
            attrIDs[0] = returningAttributeString;

            Attributes attrs = ctx.getAttributes(path, attrIDs);

            for (NamingEnumeration idEnum = attrs.getIDs(); idEnum.hasMore();) {
                String id = (String) idEnum.next();

            }

            // A missing attribute makes get return null and this line throw, and a value that is
            // not a byte array fails the cast; both end in the catch block and return null.
            return (byte[]) attrs.get(returningAttributeString).get();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Searches the whole subtree under baseName with the given filter, asks for one attribute from
     * the table, and flattens every value of every returned attribute into one list of byte
     * arrays.
     */
    public static List<byte[]> searchDirectoryValues(URI source, String baseName,
            String valuesFilter) throws TransportException {

        List<byte[]> valuesList = new ArrayList<byte[]>();
        LdapContext ctx = null;

        Hashtable env = new Hashtable(5);
        env.put(strings[36], strings[46]);

        // The whole source URI string is passed as the provider URL, unlike
        // readDirectoryAttribute, which builds it from the host alone.
        env.put(strings[11], source.toString());

        try {

            ctx = new InitialLdapContext(env, null);

            SearchControls sctls = new SearchControls();
            sctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            String attrIDs[] = new String[1];
            attrIDs[0] = strings[32];
            sctls.setReturningAttributes(attrIDs);

            NamingEnumeration results = ctx.search(baseName, valuesFilter, sctls);

            while (results != null && results.hasMore()) {
                SearchResult sr = (SearchResult) results.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration attrsList = attrs.getAll();

                while (attrsList.hasMoreElements()) {
                    Attribute attributes = (Attribute) attrsList.next();
                    NamingEnumeration en = attributes.getAll();
                    while (en.hasMore()) {
                        valuesList.add((byte[]) en.next());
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
                if (ctx != null) {
                    ctx.close();
                }
            } catch (Exception e) {
                // can happen
            }
        }
        return valuesList;
    }

    /**
     * Issues a single read of at most 4096 bytes, so the result holds the start of the content but
     * may be shorter even when more data exists. It returns null when that read yields nothing.
     */
    public static byte[] readFirstChunk(ResourceSource source) throws TransportException {

        byte[] chunk = null;
        InputStream is = null;

        try {
            is = openContentStream(source);
            byte[] sizeData = new byte[4096];
            int size = is.read(sizeData, 0, sizeData.length);

            if (size > 0) {
                chunk = new byte[size];
                System.arraycopy(sizeData, 0, chunk, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // can happen
            }
        }

        return chunk;
    }

    /**
     * In-memory data takes precedence over the URI; without data, openInputStream may return null
     * for a null or unrecognised URI.
     */
    public static InputStream openContentStream(ResourceSource source) throws TransportException {

        if (source.getData() != null) {
            return new ByteArrayInputStream(source.getData());
        }
        return openInputStream(source.getUri());
    }

    /**
     * Returns the source's data array as given when present, and null when there is neither data
     * nor a URI.
     */
    public static byte[] readContent(ResourceSource source) throws TransportException {

        if (source.getData() != null) {
            return source.getData();
        }
        URI uri = source.getUri();
        if (uri == null) {
            return null;
        }
        return readData(uri);
    }

    /**
     * Encodes the source content as Base64. Above 1,024,000 bytes the encoded text is written to a
     * temporary file and the result is the bytes of that FileLocation's string form, not the
     * encoded text, so callers must handle both kinds of result.
     */
    public static byte[] readBase64(ResourceSource source) throws TransportException,
            ProviderException {

        PublicProvider provider = new PublicProvider();
        InputStream is = null;
        byte[] inputBytes = null;

        try {
            is = DataReader.openContentStream(source);

            int daySize = 1024000;

            if (source.hasDataOver(daySize)) {

                File file = FileLocation.createTempFile(strings[30]);
                FileLocation fl = new FileLocation(1, file);

                OutputStream os = new FileOutputStream(file);

                // The streaming overload writes straight to the file, so large content is never
                // held in memory as Base64 text.
                provider.binToB64Bytes(is, os);

                os.close();

                inputBytes = fl.toString().getBytes();
            } else {
                inputBytes = provider.binToB64Bytes(is);
            }

        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // can happen
            }
        }
        return inputBytes;
    }

    /**
     * Returns a stream for the URI. For a local URI whose scheme starts with a table entry, the
     * path is read as a zip archive and the stream is positioned at the entry whose name equals
     * the URI fragment, so reads yield only that entry. Other local URIs open the file, remote
     * ones are fully downloaded first, and anything else gives null. A TransportException raised
     * inside, even the one thrown here, is rewrapped with code 1300.
     */
    public static InputStream openInputStream(URI uri) throws TransportException {

        try {
            if (uri == null) {
                return null;
            }
            if (ByteUtils.isUnsupported(uri)) {
                throw new TransportException(strings[33], 1999);
            }
            boolean b = ByteUtils.isLocal(uri);
            if (b) {
                String scheme = uri.getScheme();
                if (scheme != null && scheme.startsWith(strings[15])) {
                    FileInputStream fis = new FileInputStream(uri.getPath());
                    ZipInputStream zis = new ZipInputStream(fis);
                    ZipEntry entry = zis.getNextEntry();
                    while (entry != null) {
                        String name = entry.getName();
                        if (name.equals(uri.getFragment())) {
                            return zis;
                        }
                        entry = zis.getNextEntry();
                    }
                    // Reaching the end of the archive without an entry named like the fragment
                    // returns null, not an exception.
                    return null;
                }
                return new BufferedInputStream(new FileInputStream(uri.getPath()));
            }

            b = ByteUtils.isRemote(uri);
            if (b) {
                // The whole remote body is buffered before the stream is returned, so large remote
                // resources are held in memory.
                byte[] readData = downloadUri(uri);
                return new ByteArrayInputStream(readData);
            }
            return null;

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }

    }

    /**
     * Picks what to hash in order: in-memory data, then the whole stream for a URI with no or
     * empty fragment, then the whole stream for a zip-entry scheme, and otherwise the XML node the
     * fragment identifies, canonicalized and hashed by XmlUtils. The node case leaves the result
     * null when the node is not found or canonicalization is null, as does a source with neither
     * data nor URI.
     */
    public static byte[] digestContent(ResourceSource resourceSource, SupportedDigestAlgorithm algoritm,
            CanonicalizationMethods canonicalization) throws TransportException {

        PublicProvider provider = new PublicProvider();

        byte[] digest = null;
        InputStream contentStream = null;

        try {
            byte[] reference = resourceSource.getData();

            if (reference != null) {
                digest = provider.hashMessage(reference, algoritm);
            } else {
                URI uri = resourceSource.getUri();

                // A null or empty fragment means the whole resource is referenced, so its bytes
                // are hashed as they are, with no XML processing.
                if (uri != null && (uri.getFragment() == null || uri.getFragment().length() == 0)) {
                    // case of whole document reference
                    contentStream = openContentStream(resourceSource);
                    digest = provider.hashMessage(contentStream, algoritm);
                } else if (uri != null && uri.getScheme() != null
                        && uri.getScheme().startsWith(strings[4])) {
                    // entry in zip file reference
                    contentStream = openContentStream(resourceSource);
                    digest = provider.hashMessage(contentStream, algoritm);
                } else if (uri != null) {
                    Node digestedNode = null;
                    digestedNode = XmlUtils.parseNodeFromStream(uri.getFragment(),
                            openContentStream(resourceSource));

                    if (digestedNode != null) {
                        if (canonicalization != null) {
                            digest = XmlUtils.digest(canonicalization, digestedNode, algoritm);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (contentStream != null) {
                    contentStream.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return digest;
    }

    /**
     * Canonicalizes the whole document when there is no URI or its fragment is absent or empty,
     * and otherwise only the node the fragment identifies. Only IOException is mapped to code
     * 1300; parsing and canonicalization errors reach the caller as the types declared.
     */
    public static byte[] extractXmlContent(ResourceSource resourceSource,
            CanonicalizationMethods canonicalization) throws TransportException,
            CanonicalizationException, NoSuchFieldException, ParserConfigurationException,
            SAXException {

        byte[] extractedData = null;
        InputStream referenceStream = null;

        try {

            referenceStream = openContentStream(resourceSource);

            URI uri = resourceSource.getUri();
            if (uri == null) {
                extractedData = XmlUtils.canonicalize(canonicalization,
                        XmlUtils.parseDocument(referenceStream));
            } else if (uri != null && uri.getFragment() == null) {
                extractedData = XmlUtils.canonicalize(canonicalization,
                        XmlUtils.parseDocument(referenceStream));
            } else if (uri != null && uri.getFragment() != null
                    && uri.getFragment().length() == 0) {

                extractedData = XmlUtils.canonicalize(canonicalization,
                        XmlUtils.parseDocument(referenceStream));
            } else if (uri != null && uri.getFragment() != null) {
                // The fragment is resolved against a second stream opened from the same source,
                // separate from referenceStream.
                Node digestedNode = null;

                digestedNode = XmlUtils.parseNodeFromStream(uri.getFragment(),
                        openContentStream(resourceSource));

                if (digestedNode != null) {
                    if (canonicalization != null) {
                        extractedData = XmlUtils.canonicalize(canonicalization, digestedNode);
                    }
                }
            }
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            try {
                if (referenceStream != null) {
                    referenceStream.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return extractedData;
    }

    /**
     * Configures {@link HttpURLConnection}: request method, input, output and
     * cache flags, request properties and timeouts.
     *
     * @param connection the connection to configure
     * @param method HTTP request method
     * @param doInput Boolean indicating whether the URL Connection to be used
     * for input.
     * @param doOutput Boolean indicating whether URL Connection to be used for
     * output.
     * @param useCaches Boolean indicating whether caching to be used.
     * @param requestType Request type, sent as a request property for one of
     * the request methods
     * @param connectTimeout timeout for a connection attempt
     * @param readTimeout read timeout for the connection
     * @throws IOException If the request method cannot be set
     */
    public static void configureConnection(HttpURLConnection connection, String method,
            boolean doInput, boolean doOutput, boolean useCaches, String requestType,
            int connectTimeout, int readTimeout) throws IOException {

        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);
        // The request-type property is added only for the method that postDataStream passes; the
        // other two properties are set for every method.
        if (method.equalsIgnoreCase(strings[31])) {
            connection.setRequestProperty(strings[21], requestType);
        }
        connection.setRequestProperty(strings[45], strings[48]);
        connection.setRequestProperty(strings[5], strings[20]);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * The cast assumes the URL's protocol yields an HttpURLConnection; postData and postDataStream
     * call this directly, without the protocol check of openProtocolConnection.
     */
    private static HttpURLConnection openHttpConnection(URL url, String method, boolean doInput,
            boolean doOutput, boolean useCaches, String requestType, int connectTimeout,
            int readTimeout) throws IOException {

        HttpURLConnection con;
        con = (HttpURLConnection) url.openConnection();
        configureConnection(con, method, doInput, doOutput, useCaches, requestType,
                connectTimeout, readTimeout);
        return con;
    }

    private static HttpsURLConnection openHttpsConnection(URL url, String method, boolean doInput,
            boolean doOutput, boolean useCaches, String requestType, int connectTimeout,
            int readTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpsURLConnection con = openSecureConnection(url);
        configureConnection(con, method, doInput, doOutput, useCaches, requestType,
                connectTimeout, readTimeout);
        return con;
    }

    private static HttpsURLConnection openSecureConnection(URL url) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {
        // the default trust store and hostname verification apply
        return (HttpsURLConnection) url.openConnection();
    }

    /**
     * Opens {@link HttpURLConnection} with selected parameters. An HTTP
     * connection is opened for the plain protocol, an HTTPS connection
     * otherwise.
     *
     * @param url the URL to connect to
     * @param method HTTP request method
     * @param doInput Boolean indicating whether the URL Connection to be used
     * for input.
     * @param doOutput Boolean indicating whether URL Connection to be used for
     * output.
     * @param useCaches Boolean indicating whether caching to be used.
     * @param requestType Request type (used by HTTP protocol)
     * @param connectTimeout timeout for a connection attempt
     * @param readTimeout read timeout for the new connection
     * @return A URL connection to the resource referenced by this URL.
     * @throws IOException If an I/O error occurs while opening the connection
     */
    public static HttpURLConnection openProtocolConnection(URL url, String method, boolean doInput,
            boolean doOutput, boolean useCaches, String requestType, int connectTimeout,
            int readTimeout) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {

        HttpURLConnection connection = null;

        String urlProtocol = url.getProtocol();

        // Only the protocol equal to this table entry is opened as plain HTTP; every other
        // protocol takes the HTTPS path, whose cast requires openConnection to return an
        // HttpsURLConnection.
        if (urlProtocol.equalsIgnoreCase(strings[10])) {
            connection = openHttpConnection(url, method, doInput, doOutput, useCaches,
                    requestType, connectTimeout, readTimeout);
        } else {
            connection = openHttpsConnection(url, method, doInput, doOutput, useCaches,
                    requestType, connectTimeout, readTimeout);
        }

        return connection;
    }

    /**
     * Sets HTTP and HTTPS proxies from table entries, applies them JVM-wide through ProxyManager,
     * downloads one fixed URI and prints the body decoded with a charset named in the table.
     */
    public static void main(String[] args) throws Exception {

        ProxyProperties proxyProperties = new ProxyProperties();
        proxyProperties.setProxyHost(strings[37]);
        proxyProperties.setProxyPort(strings[2]);
        ProxyProperties httpsProxyProperties = new ProxyProperties();
        httpsProxyProperties.setProxyHost(strings[18]);
        httpsProxyProperties.setProxyPort(strings[13]);

        ProxyManager proxyManager = ProxyManager.getInstance();
        proxyManager.setProxy(ProxyProtocol.HTTP, proxyProperties);
        proxyManager.setProxy(ProxyProtocol.HTTPS, httpsProxyProperties);

        proxyManager.setProxyInTheSystem();

        byte[] data = null;
        data = downloadUri(new URI(strings[28]));
        System.out.println(new String(data, strings[39]));
    }

    /**
     * Holds the 50 decoded texts in the order they appear in the encoded data; methods refer to
     * them only by index, so reordering the data changes what every index means.
     */
    private static final String[] strings;

    // The texts are stored encoded in two parts; every chunk after the first of
    // a part is preceded by a character holding its length.
    static {
        // Each text is decoded by XOR with salt ^ key, where key cycles through seven constants by
        // character index modulo 7, so the eighth character reuses the first key. The first part
        // uses salt 2 and a first chunk length of 7, the second salt 20 and 13.
        String[] decoded = new String[50];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 7;
        int salt = 2;
        int position = -1;
        boolean lastPart = false;
        while (true) {
            // Position starts at -1 and is incremented before each chunk, which steps past the
            // length character that precedes every chunk after the first; for a 7-character first
            // chunk the next length sits at position 7 and the next chunk starts at 8.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 38;
                        break;
                    case 4:
                        key = 40;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When characters remain in the current part, the character at the position holds the
            // next chunk's length; otherwise the loop switches to the second part once and stops
            // after it.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 13;
            salt = 20;
            position = -1;
        }
        strings = decoded;
        // setFollowRedirects is a static default for every HttpURLConnection created afterwards in
        // the JVM, not only those opened by this class.
        HttpURLConnection.setFollowRedirects(true);
    }

}
