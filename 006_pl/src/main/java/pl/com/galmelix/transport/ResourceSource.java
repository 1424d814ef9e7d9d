package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * A resource source is abstract source of data.
 * It can be hold in memory as byte array, can be local, remote.
 */
public class ResourceSource {
    private static final String[] SCHEMES = ResourceSource.decodeStrings();
    private URI uri = null;
    private byte[] data = null;
    private boolean loc = false;
    private String name = null;

    public boolean isLocal() {
        return loc;
    }

    /**
     * Knows if the stream opened from the URI has more bytes available than the decoder's minimum
     */
    public boolean hasData() {
        boolean hasDt = false;
        FileInputStream fis;
        try {
            fis = this.openStream();
            if (fis == null) {
                return false;
            }
            hasDt = fis.available() > ASN1Utils.getBigFileThreshold();
            fis.close();
        }
        catch (Exception ignored) {
        }

        return hasDt;
    }

    /**
     * Knows if the stream opened from the URI has more than @param characters bytes available
     */
    public boolean hasDataOver(int characters) {
        boolean hasOver = false;
        FileInputStream fis;
        try {
            fis = this.openStream();
            if (fis == null) {
                return false;
            }
            hasOver = fis.available() > characters;
            fis.close();
        } catch (Exception ignored) {
        }

        return  hasOver;
    }

    /**
     * Knows if it has location (URI)
     */
    public boolean hasUri() {
        return uri != null;
    }

    /**
     * Knows if information is readable
     */
    public boolean isReadable() {
        return hasUri() && ByteUtils.isLocal(this.uri);
    }

    private void setUri(URI uri) {
        this.uri = uri;
        loc = getUri().getScheme() == null ? false : uri.getScheme().startsWith(SCHEMES[2]);
        this.name = ByteUtils.getFileName(uri);
    }

    /**
     * Resource source based on @param URI
     */
    public ResourceSource(URI uri) {
        setUri(uri);
    }

    /**
     * Resource source based on @param byte array data
     */
    public ResourceSource(final byte[] data) {
        this.data = data;
    }

    /**
     * Resource source based on @param byte array data, named after @param uri when given
     */
    public ResourceSource(final byte[] data, final URI uri) {
        this.data = data;
        if (uri != null) {
            this.name = ByteUtils.getFileName(uri);
        }
    }

    /**
     * Takes byte array data
     */
    public byte[] getData() {
        return data;
    }

    private FileInputStream openStream() throws FileNotFoundException, TransportException {
        if (this.hasUri()) {
            String scheme = uri.getScheme();

            // a URI without a scheme is opened as a plain file path
            if (scheme != null) {
                scheme = uri.getScheme();

                if (scheme.equalsIgnoreCase(SCHEMES[1])) {
                    return null;
                }

                if (uri.getScheme().equalsIgnoreCase(SCHEMES[0])) {
                    return null;
                }
            }
        } else {
            return null;
        }
        return new java.io.FileInputStream(this.uri.getPath());
    }

    public String getName() {
        return name;
    }

    /**
     * Takes uri internal field
     */
    public URI getUri() {
        return uri;
    }

    /**
     * Turns resource source into its URI representation
     */
    public URI toUri() {
        URI resultUri = null;

        try {
            if (hasUri()) {
                resultUri = new URI(ByteUtils.toUriString(getUri()));
            } else if (name != null) {
                resultUri = new URI(null, null, name, null);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return resultUri;
    }

    public File getFile() {
        File file = null;

        try {
            file = this.isLocal() ? null : new File(this.uri.getPath());
        } catch (Exception ignored) {
        }

        return file;
    }

    /**
     * Decodes the string table used for scheme comparisons.
     */
    private static String[] decodeStrings() {
        String s = "";
        String[] result = new String[3];
        int count = 0;
        int length = s.length();
        int chunk = 5;
        int pos = -1;

        while (true) {
            ++pos;
            char[] c = s.substring(pos, pos + chunk).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 50;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 123;
                        break;
                    default:
                        key = 107;
                        break;
                }
                c[i] = (char) (c[i] ^ (75 ^ key));
                ++i;
            } while (i < c.length);

            result[count++] = new String(c).intern();

            pos += chunk;
            if (pos >= length) {
                break;
            }
            chunk = s.charAt(pos);
        }

        return result;
    }
}
