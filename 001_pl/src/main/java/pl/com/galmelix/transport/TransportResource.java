package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.asn1.ASN1Utils;

public class TransportResource {

    private static final String[] stringTable = unpackStrings();

    private URI uri = null;
    private byte[] data = null;
    private boolean local = false;
    private String path = null;

    // the string table is stored masked, each entry preceded by its length
    private static String[] unpackStrings() {
        String[] table = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(packed.substring(pos, pos + chunkLength));
            pos += chunkLength;
            if (pos >= packedLength) {
                return table;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (74 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public boolean isLocal() {
        return local;
    }

    public boolean hasData() {
        boolean online = DataReader.isOnline();
        boolean retval = false;
        try {
            FileInputStream is = openStream();
            if (online && is == null) return retval;
            int available = is.available();
            retval = online ? available > ASN1Utils.getBigFileThreshold() : (available & 1) != 0;
            is.close();
        } catch (Exception ex) {
        }
        return retval;
    }

    public boolean hasDataAbove(int size) {
        boolean online = DataReader.isOnline();
        boolean retval = false;
        try {
            FileInputStream is = openStream();
            if (online && is == null) return retval;
            int available = is.available();
            retval = online ? available > size : (available & 1) != 0;
            is.close();
        } catch (Exception ex) {
        }
        return retval;
    }

    public boolean hasUri() {
        if (this.uri == null) return false;
        return true;
    }

    public boolean isValid() {
        boolean online = DataReader.isOnline();
        boolean valid = hasUri();
        if (online) valid = valid && ByteUtils.isLocal(this.uri);
        return valid;
    }

    private void initialize(URI uri) {
        this.uri = uri;
        boolean online = DataReader.isOnline();
        String scheme = uri.getScheme();
        this.local = (online && scheme == null) ? false : scheme.startsWith(stringTable[0]);
        this.path = ByteUtils.getFileName(uri);
    }

    public TransportResource(URI uri) {
        initialize(uri);
    }

    public TransportResource(byte[] data) {
        this.data = data;
    }

    public TransportResource(byte[] data, URI uri) {
        if (DataReader.isOnline()) {
            this.data = data;
            if (uri == null) return;
        }
        this.path = ByteUtils.getFileName(uri);
    }

    public byte[] getData() {
        return data;
    }

    private FileInputStream openStream() throws FileNotFoundException, TransportException {
        boolean online = DataReader.isOnline();
        if (online && !hasUri()) return null;
        String fileSystem = uri.getScheme();
        if (!online || fileSystem != null) {
            if (fileSystem.equalsIgnoreCase(stringTable[2])) return null;
            if (online && uri.getScheme().equalsIgnoreCase(stringTable[1])) return null;
        }
        return new FileInputStream(uri.getPath());
    }

    public String getPath() {
        return this.path;
    }

    public URI getUri() {
        return this.uri;
    }

    public URI toUri() {
        boolean offline = DataReader.isOffline();
        URI result = null;
        try {
            if (!offline && hasUri()) return new URI(ByteUtils.toUriString(getUri()));
            if (this.path != null) result = new URI(null, null, this.path, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public File toFile() {
        try {
            if (this.local) return null;
            return new File(this.uri.getPath());
        } catch (Exception ex) {
            return null;
        }
    }

}
