/*
 * Writes bytes, files or streams either to a local file or, for network schemes, as a Base64- and
 * URL-encoded HTTP body. Each writeData overload except the UriTransport one ends in
 * writeData(URI, InputStream), which picks a path by scheme. With no scheme, it calls writeToFile
 * on the raw path. The schemes in STRINGS[8] and STRINGS[9] go to postData, and any other scheme
 * is turned back into a file. postData opens the connection through DataReader, streams the
 * encoded body, then requires the reply to begin with STRINGS[6]. Failures are rethrown as
 * TransportException with code 1301 for file writes and 1999 or 1305 otherwise.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.util.base64.Base64EncodingReader;

public class DataWriter {
	
    /**
     * Number of Base64 characters read, URL-encoded and flushed per pass in postData.
     */
    public static final int CHUNK_SIZE = 10 * 1024;

    // repeating key used to unmask the texts below
    private static final int[] MASK = {68, 10, 74, 96, 6};

    /**
     * Looked up by index: 0 is the URL split pattern, 1 and 2 are passed to
     * DataReader.openUrlConnection, 3 is the charset name, 4 is the request property given the
     * length, 5 is the message key, 6 is the required reply prefix, 7 is the body prefix, and 8 to
     * 10 are the prefixes or schemes that mark a URI target.
     */
    private static final String[] STRINGS = {
        unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
        unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
    };

    // each character is XOR-ed with the key value at its position
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            chars[pos] ^= MASK[pos % 5];
        }
        return new String(chars).intern();
    }

    /**
     * Wraps the array in a stream. Any failure, including a TransportException from the inner
     * call, is rewrapped with code 1301 and the same message.
     */
    public static void writeToFile(File file, byte[] data) throws TransportException {
        try {
            InputStream ins = new ByteArrayInputStream(data);
            writeToFile(file, ins);
            ins.close();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1301);
        }
    }

    /**
     * Same as the byte[] form but reads srcFile, so a missing source also ends as code 1301.
     */
    public static void writeToFile(File file, File srcFile) throws TransportException {
        try {
            InputStream ins = new FileInputStream(srcFile);
            writeToFile(file, ins);
            ins.close();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1301);
        }
    }

    /**
     * Creates or truncates file and copies ins into it through a 1 MiB buffer until read returns
     * zero or -1. ins is left open for the caller.
     */
    public static void writeToFile(File file, InputStream ins) throws TransportException {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[1048576];
            while ((bytesRead = ins.read(buffer)) > 0) {
                fos.write(buffer, 0 , bytesRead);
            }
            fos.close();
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1301);
        }
    }

    /**
     * Copies until end of stream without closing or flushing either stream, so the caller still
     * owns both.
     */
    public static void copy(OutputStream os, InputStream ins) throws TransportException {
        try {
            int bytesRead = 0;
            byte[] buffer = new byte[1048576];
            while ((bytesRead = ins.read(buffer)) > 0) {
                os.write(buffer, 0 , bytesRead);
            }
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1301);
        }
    }

    /**
     * A null array becomes a null stream, which the stream overload receives as is.
     */
    public static void writeData(java.net.URI uri, byte[] data) throws TransportException {
        writeData(uri, data == null ? null : new ByteArrayInputStream(data));
    }

    /** Writes the data into the target's stream (its file or buffer), and sends it where the target is a network URI. */
    public static void writeData(UriTransport target, byte[] data) throws TransportException, IOException {
        OutputStream os = target.openOutputStream();
        os.write(data);
        target.closeOutput();
        if (target.isNetworkUri())
            writeData(target.getUri(), target.getContent());
    }

    /**
     * A null file passes a null stream on. Only a missing file is mapped here, to code 1999;
     * TransportExceptions from the inner call propagate as thrown.
     */
    public static void writeData(java.net.URI uri, File file) throws TransportException {
        InputStream ins = null;
        try {
            ins = file == null ? null : new FileInputStream(file);
            writeData(uri, ins);
        } catch (FileNotFoundException e) {
            try {
                if (ins != null) ins.close();
            } catch (IOException ioe) { ioe.printStackTrace(); }
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    public static void writeData(java.net.URI uri, InputStream ins) throws TransportException {
        String scheme = uri.getScheme();
        if (scheme == null) {
            //try to write file
            writeToFile(new File(uri.getPath()), ins);
            return;
        } else if (scheme.equalsIgnoreCase(STRINGS[9]) || scheme.equalsIgnoreCase(STRINGS[8])) {
            postData(uri, ins);
            return;
        } else {
            try {
                //compute pure path
                URI pure_path = new URI(uri.getScheme(), null, uri.getPath(), null);
                writeToFile(new File(pure_path), ins);
                return;
            } catch (URISyntaxException e) {
                throw new TransportException(e.getMessage(), 1999);
            }
        }
    }

    /**
     * The prefix test is case-sensitive: a target beginning with STRINGS[8], [9] or [10] is parsed
     * as a URI, and anything else is written as a plain file path.
     */
    public static void writeData(String whereTo, byte[] data) throws IOException, TransportException, java.net.URISyntaxException {
        if (whereTo.startsWith(STRINGS[10]) || whereTo.startsWith(STRINGS[9]) || whereTo.startsWith(STRINGS[8])) {
            writeData(new URI(whereTo), data);
        } else {
            writeToFile(new File(whereTo), data);
        }
    }
  
    public static URL toBaseUrl(URI uri) throws TransportException {
        try {
            // split treats STRINGS[0] as a regular expression and keeps the first piece. If the
            // pattern never matches, the whole URI string becomes the URL.
            String tmp = uri.toString().split(STRINGS[0])[0];
            return new URL(tmp);
        } catch (MalformedURLException e) {
            throw new TransportException(e.getMessage(), 1999);
        }
    }

    public static boolean hasQuery(URI uri) {
        String query = uri.getQuery();
        // A null query and an empty query both count as no query.
        return query == null ? false : query.length() > 0;
    }

    public static void postData(URI uri, InputStream ins) throws TransportException {
        HttpURLConnection conn = null;
        try {
            //get length of the encoded content plus the leading prefix
            String query = uri.getQuery();
            // Base64 length rounded up to whole 4-character groups plus the prefix. For example,
            // 10 available bytes give ((10+2)/3)*4 = 16. available() is taken as the full size of
            // ins.
            int contentLen = (((ins.available() + 2) / 3) * 4) + STRINGS[7].length();
            //send also query part
            if (hasQuery(uri)) {
                // The query adds its own length plus one.
                contentLen += 1 + query.length();
            }
            //open connection
            conn = DataReader.openUrlConnection(toBaseUrl(uri), STRINGS[1], true, true, false, STRINGS[2], 15000, 30000);
            // The length must be set before connect, since HttpURLConnection rejects request
            // properties once connected.
            conn.setRequestProperty(STRINGS[4], Integer.toString(contentLen));
            // setDefaultUseCaches changes the default for URLConnections created afterwards, not
            // only for this one.
            conn.setDefaultUseCaches(false);
            conn.connect();
            //send parameters
            BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
            bos.write(STRINGS[7].getBytes(STRINGS[3]));
            //read content from this stream
            int bytesRead = 0;
            char[] buffer = new char[CHUNK_SIZE];
            // The reader turns raw bytes into Base64 characters. Each chunk of up to CHUNK_SIZE
            // characters is URL-encoded in charset STRINGS[3] before it is written.
            Base64EncodingReader b64ins = new Base64EncodingReader(ins);
            while ((bytesRead = b64ins.read(buffer)) > 0) {
                String chunk = new String(buffer, 0, bytesRead);
                bos.write(URLEncoder.encode(chunk, STRINGS[3]).getBytes(STRINGS[3]));
                bos.flush();
            }
            if (hasQuery(uri)) {
                bos.write(("" + query).getBytes(STRINGS[3]));
                bos.flush();
            }
            //read input from connection
            ByteArrayOutputStream bufferedBOS = new ByteArrayOutputStream();
            // The whole reply is gathered in memory before it is checked.
            InputStream ris = new BufferedInputStream(conn.getInputStream());
            //simply copy it into buffer
            int oneByte;
            byte[] response_buffer = new byte[1024];
            // oneByte holds the count of bytes read, not a single byte.
            while ((oneByte = ris.read(response_buffer)) != -1) {
                bufferedBOS.write(response_buffer, 0, oneByte);
            }
            ris.close();
            //reject a response that does not start with the expected prefix
            String my_response = new String(bufferedBOS.toByteArray());
            if (!my_response.startsWith(STRINGS[6])) {
                throw new TransportException(MessageFormat.format(MessageManager.getMessage(STRINGS[5]), my_response), 1305);
            }
        } catch (IOException e) {
            throw new TransportException(e.getMessage(), 1999);
        } catch (NoSuchAlgorithmException e) {
            // Mapped to 1999 just like I/O failures.
            throw new TransportException(e.getMessage(), 1999);
        } catch (KeyManagementException e) {
            throw new TransportException(e.getMessage(), 1999);
        } finally {
            // The connection is released on every path, including the 1305 rejection.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }
}
