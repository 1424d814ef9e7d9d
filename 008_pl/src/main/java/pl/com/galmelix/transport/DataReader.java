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
import javax.net.ssl.TrustManager;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.cache.ElapsedTimer;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogMessage;
import pl.com.galmelix.logging.LogSetup;
import pl.com.galmelix.properties.internal.PrefixedPropertyStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;
import pl.com.galmelix.xml.Source;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Helper class for reading data from various resources.
 */
public class DataReader {

    public static final int NONE = 0;

    /**
     * read data from a file (on local disk)
     *
     * @param path path to file
     * @return file content
     * @throws TransportException
     */
    public static byte[] readFromFile(String path) throws TransportException {
        return DataReader.readData(new File(path));
    }

    public static byte[] readData(final File file) throws TransportException {
        byte[] fileData;
        try (InputStream fileInputStream = new FileInputStream(file)) {
            fileData = DataReader.readData(fileInputStream);
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        }
        return fileData;
    }

    public static void configureConnection(final HttpURLConnection connection,
                                           final String method, final boolean doInput, final boolean doOutput, final boolean useCaches,
                                           final String contentType, final int connectTimeout, final int readTimeout)
            throws IOException {
        /// ustawienie parametrow polaczenia
        connection.setRequestMethod(method);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        connection.setUseCaches(useCaches);
        if (method.equalsIgnoreCase(DataReader.strings[52])) {
            connection.setRequestProperty(DataReader.strings[36], contentType);
        }
        // nasze wlasne ustawienia
        connection.setRequestProperty(DataReader.strings[4], DataReader.strings[54]);
        connection.setRequestProperty(DataReader.strings[8], DataReader.strings[42]);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static HttpURLConnection openConnection(final URL url,
                                                    final String method, final boolean doInput, final boolean doOutput,
                                                    final boolean useCaches, final String contentType, final int connectTimeout,
                                                    final int readTimeout) throws IOException {
        // utworzenie polaczenia
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        DataReader.configureConnection(connection, method, doInput, doOutput, useCaches,
                contentType, connectTimeout, readTimeout);
        return connection;
    }

    private static HttpsURLConnection openTrustAllConnection(final URL url) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {
        // utworzenie polaczenia
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        return connection;
    }

    private static HttpsURLConnection openHttpsConnection(final URL url,
                                                          final String method, final boolean doInput, final boolean doOutput,
                                                          final boolean useCaches, final String contentType, final int connectTimeout,
                                                          final int readTimeout) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        // utworzenie polaczenia
        HttpsURLConnection connection = DataReader.openTrustAllConnection(url);
        DataReader.configureConnection(connection, method, doInput, doOutput, useCaches,
                contentType, connectTimeout, readTimeout);
        return connection;
    }

    public static HttpURLConnection openConfiguredConnection(final URL url,
                                                             final String method, final boolean doInput, final boolean doOutput,
                                                             final boolean useCaches, final String contentType, final int connectTimeout,
                                                             final int readTimeout) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        // utworzenie polaczenia
        HttpURLConnection connection = null;
        if (url.getProtocol().equalsIgnoreCase(DataReader.strings[55])) {
            connection = DataReader.openConnection(url, method, doInput, doOutput, useCaches,
                    contentType, connectTimeout, readTimeout);
        } else {
            connection = DataReader.openHttpsConnection(url, method, doInput, doOutput,
                    useCaches, contentType, connectTimeout, readTimeout);
        }
        return connection;
    }

    /*
     * Otworz conn.
     */
    public static HttpURLConnection openUriConnection(final URI uri)
            throws TransportException {
        HttpURLConnection connection;
        try {
            URL url = uri.toURL();
            connection = DataReader.openConfiguredConnection(url, DataReader.strings[34], true, true,
                    false, DataReader.strings[0], PrefixedPropertyStore.getConnectTimeout(),
                    PrefixedPropertyStore.getReadTimeout());
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        }
        return connection;
    }

    /*
     * zczytuj dane z uri.
     *
     * @throws TransportException
     */
    public static byte[] fetchUriBytes(final URI uri) throws TransportException {
        HttpURLConnection connection = null;
        int responseCode = -1;
        byte[] ret = null;
        BufferedOutputStream toFileOut = null;
        try {
            Timer timer = new Timer();
            boolean localMode = UriHelper.isLocalMode();
            // in local mode a stored copy is read, otherwise the fetched data is stored
            if (localMode) {
                if (UriHelper.shouldUseLocal(uri)) {
                    return DataReader.readData(UriHelper.openStream(uri));
                }
                File localFile = UriHelper.getLocalFile(uri);
                toFileOut = new BufferedOutputStream(new FileOutputStream(localFile), 64 * 1024);
            }
            URL url = uri.toURL();
            connection = DataReader.openConfiguredConnection(url, DataReader.strings[12], true, false,
                    false, DataReader.strings[9], PrefixedPropertyStore.getConnectTimeout(),
                    PrefixedPropertyStore.getReadTimeout());
            // connection open

            // get response code
            responseCode = connection.getResponseCode();

            // get data
            Long numberOfBytes = 0L;
            byte[] buffer = new byte[4096];
            InputStream is = null;
            org.mozilla.jss.asn1.a asn1Reader = null;
            boolean completed = false;
            try {
                timer.start();
                is = connection.getInputStream();
                asn1Reader = new org.mozilla.jss.asn1.a(is);
                boolean gzip = DataReader.strings[21].equals(connection.getContentEncoding());
                if (!gzip) {
                    boolean deflate = DataReader.strings[43].equals(connection.getContentEncoding());
                    if (deflate) {
                        is = new InflaterInputStream(asn1Reader);
                    } else {
                        is = asn1Reader;
                    }
                } else {
                    is = new GZIPInputStream(asn1Reader);
                }
                is = new BufferedInputStream(is, 64 * 1024);

                // read data - FROM HTTP(s)
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (toFileOut == null) {
                    while (true) {
                        int numberOfBytesRead = is.read(buffer);
                        if (numberOfBytesRead == -1) {
                            break;
                        }
                        numberOfBytes += numberOfBytesRead;
                        os.write(buffer, 0, numberOfBytesRead);
                    }
                } else {
                    while (true) {
                        int numberOfBytesRead = is.read(buffer);
                        if (numberOfBytesRead == -1) {
                            break;
                        }
                        numberOfBytes += numberOfBytesRead;
                        os.write(buffer, 0, numberOfBytesRead);
                        toFileOut.write(buffer, 0, numberOfBytesRead);
                    }
                }
                ret = os.toByteArray();
                completed = true;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (toFileOut != null) {
                    toFileOut.flush();
                    toFileOut.close();
                }

                timer.stop();
                if (responseCode >= 0) {
                    int expectedLength = asn1Reader == null ? connection
                            .getContentLength() : asn1Reader.a();

                    System.out.printf(completed ? DataReader.strings[18] : DataReader.strings[30],
                            Thread.currentThread(), connection.getURL().toString(), responseCode,
                            connection.getContentType(), connection.getContentEncoding(),
                            connection.getContentLength(), expectedLength,
                            numberOfBytes, timer.getMillisecounds() / 1000.0, expectedLength
                            / (timer.getMillisecounds() / 1000.0),
                            (double) numberOfBytes / (double) expectedLength);

                    if (connection.getContentLength() >= 0) {
                        if (connection.getContentLength() != expectedLength) {
                            String message = MessageFormat.format(
                                    MessageManager.getMessage(completed ? DataReader.strings[40]
                                            : DataReader.strings[7]),
                                    expectedLength, connection.getContentLength());
                            throw new TransportException(message, 1502);
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            String message = MessageFormat.format(
                    MessageManager.getMessage(DataReader.strings[29]), e.getMessage() != null ? e
                            .getMessage() : "");

            throw new TransportException(message, 1501);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 2999);
        } finally {
            if (toFileOut != null) {
                try {
                    toFileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }

    /**
     * post bytes to URL and wait for response
     *
     * @param url
     * @param bytes
     * @return
     * @throws TransportException
     */
    public static byte[] postBytes(final URL url, final byte[] bytes) throws TransportException {
        LogSetup.log(Level.INFO, LogMessage.READ_TIMESTAMP_START);
        HttpURLConnection connection = null;
        byte[] ret = null;
        int responseCode = -1;
        int readBytes = 0;
        Instant startTime = Instant.now();
        boolean completed = false;
        try {
            // otworz polaczenie
            connection = DataReader.openConnection(url, DataReader.strings[5], true, true, false,
                    DataReader.strings[50], PrefixedPropertyStore.getConnectTimeout(),
                    PrefixedPropertyStore.getReadTimeout());

            //
            // write bytes to stream
            //
            connection.setRequestProperty(DataReader.strings[44], Integer.toString(bytes.length));
            try (OutputStream os = connection.getOutputStream()) {
                os.write(bytes);
                os.flush();
            }
            // get response code
            responseCode = connection.getResponseCode();
            ret = DataReader.readData(connection.getInputStream());
            readBytes = ret.length;
            completed = true;
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            LogSetup.log(Level.INFO, LogMessage.READ_TIMESTAMP_END);
            System.out.printf(completed ? DataReader.strings[31] : DataReader.strings[1],
                    Thread.currentThread(), url, responseCode,
                    readBytes, ElapsedTimer.formatElapsed(startTime));
        }
        return ret;
    }

    /*
     * wyslij bytes na adres http url. czytaj bytes z serwera i zamknij
     * polaczenie. cache wylaczony.
     */
    public static byte[] postBytesLogged(final URL url, final byte[] bytes)
            throws TransportException {
        HttpURLConnection connection = null;
        byte[] ret = null;
        int responseCode = -1;
        Instant startTime = Instant.now();
        int readBytes = 0;
        boolean completed = false;
        try {
            // otworz polaczenie
            connection = DataReader.openConnection(url, DataReader.strings[5], true, true, false,
                    DataReader.strings[39], PrefixedPropertyStore.getConnectTimeout(),
                    PrefixedPropertyStore.getReadTimeout());

            //
            // write bytes to stream
            //
            connection.setRequestProperty(DataReader.strings[26], Integer.toString(bytes.length));

            if (bytes != null && SdkSettings.getLoggingLevel() == 2) {
                System.out.printf(DataReader.strings[35], Thread.currentThread(), url,
                        bytes.length, Base64.getEncoder().encodeToString(bytes));
            }

            try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                // write
                os.write(bytes);
                os.flush();
            }
            // get response code
            responseCode = connection.getResponseCode();
            ret = DataReader.readData(connection.getInputStream());
            readBytes = ret.length;
            completed = true;
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            System.out.printf(completed ? DataReader.strings[13] : DataReader.strings[47],
                    Thread.currentThread(), url, responseCode,
                    readBytes, ElapsedTimer.formatElapsed(startTime));
            if (readBytes > 0 && SdkSettings.getLoggingLevel() == 2) {
                System.out.printf(completed ? DataReader.strings[46] : DataReader.strings[27],
                        Thread.currentThread(), Base64.getEncoder().encodeToString(ret));
            }
        }
        return ret;
    }

    /**
     * Zczytaj dane z strumienia.
     *
     * @throws TransportException
     */
    public static byte[] readData(final InputStream in) throws TransportException {
        byte[] data = null;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             InputStream is = new BufferedInputStream(in)) {
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 2999);
        }
        return data;
    }

    /**
     * Reads the data addressed by the uri; the scheme selects a local file,
     * an HTTP(S) fetch or an LDAP attribute.
     *
     * @param uri
     * @return
     * @throws TransportException
     */
    public static byte[] readData(final URI uri) throws TransportException {
        byte[] data = null;

        if (ByteUtils.isUnsupported(uri)) {
            throw new TransportException(DataReader.strings[28], 2999);
        }

        String scheme = uri.getScheme();
        if (scheme == null || uri.getScheme().equalsIgnoreCase(DataReader.strings[3])) {
            String path = uri.getPath();
            data = DataReader.readFromFile(path);
        } else if (uri.getScheme().equalsIgnoreCase(DataReader.strings[53])
                || uri.getScheme().equalsIgnoreCase(DataReader.strings[32])) {
            data = DataReader.fetchUriBytes(uri);
        } else if (uri.getScheme().equalsIgnoreCase(DataReader.strings[11])) {
            data = DataReader.readLdapAttribute(uri);
        } else {
            data = DataReader.readFromFile(uri.getPath());
        }
        return data;
    }

    public static byte[] readLdapAttribute(final URI uri) {
        try {

            String ldapname = uri.getPath();
            if (ldapname.trim().startsWith("")) {
                ldapname = ldapname.substring(1);
            }

            String s1 = uri.getQuery();

            // Query attribute part
            String attributeName = "";
            if (s1 != null && s1.trim().length() > 0) {
                int queryAttributePos = s1.indexOf("");
                if (queryAttributePos != -1) {
                    attributeName = s1.substring(0, queryAttributePos);
                } else {
                    attributeName = s1;
                }
            }

            Hashtable env = new Hashtable();
            env.put(DataReader.strings[33], DataReader.strings[48]);

            // url
            String url = DataReader.strings[38] + uri.getHost();
            env.put(DataReader.strings[15], url);

            DirContext context = new InitialDirContext(env);

            String userName = attributeName.trim();

            if (userName.equalsIgnoreCase(DataReader.strings[14])
                    || attributeName.trim().equalsIgnoreCase(DataReader.strings[10])) {
                attributeName = attributeName + DataReader.strings[37];
            }
            String[] attrIDs = {attributeName};

            Attributes attributes = context.getAttributes(ldapname, attrIDs);
            NamingEnumeration<String> attributesNameEnumeration = attributes.getIDs();
            while (attributesNameEnumeration.hasMore()) {
                attributesNameEnumeration.next();
            }

            return (byte[]) attributes.get(attributeName).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<byte[]> readCertsFromLDAP(URI uri, String string, String format)
            throws TransportException {
        List<byte[]> certList = new ArrayList<byte[]>();
        Hashtable env = new Hashtable(5);
        env.put(DataReader.strings[51], DataReader.strings[17]);
        env.put(DataReader.strings[6], uri.toString());
        NamingEnumeration results = null;
        LdapContext ldapContext = null;
        try {
            ldapContext = new InitialLdapContext(env, null);

            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // specyfikuje atrybuty
            String[] attrIDs = {DataReader.strings[24]};
            controls.setReturningAttributes(attrIDs);

            results = ldapContext.search(string, format, controls);
            if (results != null) {
                while (results.hasMore()) {
                    final SearchResult sr = (SearchResult) results.next();
                    final Attributes att = sr.getAttributes();
                    for (NamingEnumeration ne = att.getAll(); ne.hasMoreElements(); ) {
                        Attribute at = (Attribute) ne.next();
                        // for certs
                        NamingEnumeration attrs = at.getAll();
                        while (attrs.hasMore()) {
                            certList.add((byte[]) attrs.next());
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NamingException e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 2999);
        } finally {
            try {
                if (ldapContext != null) {
                    ldapContext.close();
                }
            } catch (Exception ex) {
            }
        }
        return certList;
    }

    /**
     * Zczytuj pierwsze bajty (najwyzej 4096).
     *
     * @param inputData
     * @return
     * @throws TransportException
     */
    public static byte[] readLeadingBytes(final InputData inputData) throws TransportException {
        byte[] pBytes = null;

        final int length = 4096;
        byte[] bytes = new byte[length];
        try (InputStream inputStream = DataReader.openInputStream(inputData)) {
            int numberOfBytesRead = inputStream.read(bytes, 0, length);
            if (numberOfBytesRead > 0) {
                pBytes = new byte[numberOfBytesRead];
                System.arraycopy(bytes, 0, pBytes, 0, numberOfBytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TransportException(e.getMessage(), 1300);
        }
        return pBytes;
    }

    /**
     * Zczytuj bytes.
     *
     * @param inputData
     * @return
     * @throws TransportException
     */
    public static byte[] readInputData(final InputData inputData) throws TransportException {
        if (inputData.getInputBytes() != null) {
            return inputData.getInputBytes();
        }
        URI uri = inputData.getInputURI();
        return uri != null ? DataReader.readData(uri) : null;
    }

    /**
     * Otworz uri stream.
     *
     * @param uri
     * @return
     * @throws TransportException
     */
    public static InputStream openUriStream(final URI uri) throws TransportException {
        try {
            if (uri == null) {
                return null;
            }
            if (ByteUtils.isUnsupported(uri)) {
                throw new TransportException(DataReader.strings[49], 2999);
            }
            if (ByteUtils.isLocal(uri)) {
                if (uri.getScheme() != null && uri.getScheme().startsWith(DataReader.strings[41])) {
                    FileInputStream fis = new FileInputStream(uri.getPath());
                    ZipInputStream zis = new ZipInputStream(fis);
                    ZipEntry e = zis.getNextEntry();
                    String name;
                    while (e != null) {
                        name = e.getName();
                        if (name.equals(uri.getFragment())) {
                            return zis;
                        }
                        e = zis.getNextEntry();
                    }
                    return null;
                }
                return new BufferedInputStream(new FileInputStream(uri.getPath()));
            } else if (ByteUtils.isRemote(uri)) {
                byte[] bytes = DataReader.fetchUriBytes(uri);
                return new ByteArrayInputStream(bytes);
            }
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
        return null;
    }

    /**
     * Otworz in stream.
     *
     * @param inputData
     * @return
     * @throws TransportException
     */
    public static InputStream openInputStream(final InputData inputData) throws TransportException {
        if (inputData.getInputBytes() != null) {
            return new ByteArrayInputStream(inputData.getInputBytes());
        }
        return DataReader.openUriStream(inputData.getInputURI());
    }

    /**
     * Hashuj wejscie.
     */
    public static byte[] hashInput(final InputData inputData,
                                   final SupportedDigestAlgorithm digestAlgo, final CanonicalizationMethods disgestLib)
            throws TransportException {
        byte[] retValue = null;
        InputStream inputStream = null;
        final PublicProvider provider = new PublicProvider();
        try {

            if (inputData.getInputBytes() != null) {
                retValue = provider.hashMessage(inputData.getInputBytes(), digestAlgo);
            } else {
                URI uri = inputData.getInputURI();
                // case 1: input is uri and uri to whole document
                if (uri != null && (uri.getFragment() == null || uri.getFragment().length() == 0)) {
                    inputStream = DataReader.openInputStream(inputData);
                    retValue = provider.hashMessage(inputStream, digestAlgo);
                } else if (uri != null
                        && uri.getScheme() != null
                        && uri.getScheme().startsWith(DataReader.strings[20])) {
                    inputStream = DataReader.openInputStream(inputData);
                    retValue = provider.hashMessage(inputStream, digestAlgo);
                } else if (uri != null) {
                    // hash the node referenced by the uri fragment
                    Node dataNode = XmlUtils.parseNodeFromStream(uri.getFragment(),
                            DataReader.openInputStream(inputData));
                    if (dataNode != null && disgestLib != null) {
                        retValue = XmlUtils.digestCanonical(disgestLib, dataNode, digestAlgo);
                    }
                }
            }
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ;
                }
            }
        }

        return retValue;
    }

    /**
     * @param inputData
     * @param disgestLib
     * @return
     * @throws TransportException
     * @throws XmlProcessingException
     * @throws ParserConfigurationException
     * @throws NoSuchFieldException
     * @throws SAXException
     */
    public static byte[] parseXmlInput(final InputData inputData, CanonicalizationMethods disgestLib)
            throws TransportException, CanonicalizationException, NoSuchFieldException,
            ParserConfigurationException, SAXException {
        byte[] retValue = null;
        InputStream inputStream = null;
        try {

            inputStream = DataReader.openInputStream(inputData);
            Node dataNode = null;
            URI uri = inputData.getInputURI();
            // case 1: input is uri and uri to whole document
            if (uri == null) {
                retValue = XmlUtils.serializeWithTransform(disgestLib,
                        XmlUtils.parseDocument(inputStream));
            } else if (uri != null && uri.getFragment() == null) {
                retValue = XmlUtils.serializeWithTransform(disgestLib,
                        XmlUtils.parseDocument(inputStream));
            } else if (uri.getFragment().length() == 0) {
                retValue = XmlUtils.serializeWithTransform(disgestLib,
                        XmlUtils.parseDocument(inputStream));
            }
            // the node referenced by the uri fragment
            else {
                dataNode = XmlUtils.parseNodeFromStream(uri.getFragment(),
                        DataReader.openInputStream(inputData));
                if (dataNode != null && disgestLib != null) {
                    retValue = XmlUtils.serializeWithTransform(disgestLib, dataNode);
                }
            }

        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ;
                }
            }
        }

        return retValue;
    }

    // Encode to BASE64 given file
    static public byte[] encodeInputBase64(InputData inputData) throws TransportException,
            ProviderException {
        byte[] b64Bytes = null;

        // stream for file base on uri
        try (InputStream inputStream = DataReader.openInputStream(inputData)) {
            PublicProvider provider = new PublicProvider();

            // check size of input
            File file = null;
            Source source = null;

            if (inputData.isFileSizeGreaterThan(1024000)) {

                file = Source.createTempFile(DataReader.strings[56]);
                source = new Source(1, file);

                try (FileOutputStream b64FileStream = new FileOutputStream(file)) {
                    // temporary encode to file
                    provider.binToB64Bytes(inputStream, b64FileStream);
                }
                b64Bytes = source.toString().getBytes();

            } else {
                // small input: encode directly to memory
                b64Bytes = provider.binToB64Bytes(inputStream);
            }
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1300);
        }
        return b64Bytes;

    }

    public static void main(final String[] args) throws Exception {
        final ProxyProperties prop = new ProxyProperties();
        prop.setProxyHost(DataReader.strings[2]);
        prop.setProxyPort(DataReader.strings[25]);
        ProxyProperties httpsProxy = new ProxyProperties();
        httpsProxy.setProxyHost(DataReader.strings[22]);
        httpsProxy.setProxyPort(DataReader.strings[23]);
        ProxyManager manager = ProxyManager.getInstance();
        manager.setProxy(ProxyProtocol.HTTP, prop);
        manager.setProxy(ProxyProtocol.HTTPS, httpsProxy);
        manager.setProxyInTheSystem();
        byte[] bytes = DataReader.fetchUriBytes(new URI(DataReader.strings[16]));
        String data = new String(bytes, DataReader.strings[45]);
        System.out.println(data);
        XmlBase.clearInitialization();
    }

    private static final String[] strings;

    private static boolean testMode = false;

    public static void setEnabled(boolean testMode) {
        DataReader.testMode = testMode;
    }

    public static boolean isEnabled() {
        return testMode;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    static {
        String[] data = new String[57];
        int k = 0;
        setEnabled(false);
        // two encoded segments of length-prefixed entries; the first entry length is given here
        String t = "";
        int v = "".length();
        char d = '\u0018';
        int m = -1;
        int key = 84;
        boolean lastSegment = false;
        while (true) {
            char[] b = t.substring(++m, m + d).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 47;
                        break;
                    }
                    case 1: {
                        mask = 5;
                        break;
                    }
                    case 2: {
                        mask = 50;
                        break;
                    }
                    case 3: {
                        mask = 69;
                        break;
                    }
                    case 4: {
                        mask = 30;
                        break;
                    }
                    case 5: {
                        mask = 91;
                        break;
                    }
                    default: {
                        mask = 36;
                        break;
                    }
                }
                b[i] = (char) (b[i] ^ (key ^ mask));
                i++;
            } while (i < b.length);
            data[k++] = new String(b).intern();
            m += d;
            if (m < v) {
                d = t.charAt(m);
            } else if (!lastSegment) {
                t = "";
                v = "".length();
                d = '\u0004';
                m = -1;
                key = 127;
                lastSegment = true;
            } else {
                break;
            }
        }
        strings = data;

        HttpURLConnection.setFollowRedirects(true);
    }
}
