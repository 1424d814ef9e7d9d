/*
 * Wraps a keystore held either in a file or in a byte array and loads it into a
 * java.security.KeyStore. Each constructor sets one of the two sources and builds an identifier
 * string from it. openStream picks the stream type from whichever source is set. loadKeyStore
 * reads that stream with a keystore type taken from the class's string table, and the static
 * loadKeyStore does the same for a file in one call.
 */
package pl.com.galmelix.crypto.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

public class KeyStoreSource {
    
    /**
     * Built once in a constructor as a string-table prefix followed by the file path or by a UUID
     * derived from the bytes, so two sources over the same path or the same content get equal ids.
     */
    private String sourceId;
    /**
     * Only one of file and bytes is assigned by each constructor; openStream checks file first.
     */
    private File file;
    private byte[] bytes;
    private static final String[] decodedStrings;

    // Decodes the class's string table: length-prefixed chunks, each XOR-ed with a
    // position key and a per-part salt.
    static {
        String[] decoded = new String[5];
        int idx = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\t';
        int position = -1;
        int salt = 2;
        boolean secondPart = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int keyInt;
                switch (charIndex % 7) {
                    case 0:
                        keyInt = 8;
                        break;
                    case 1:
                        keyInt = 75;
                        break;
                    case 2:
                        keyInt = 48;
                        break;
                    case 3:
                        keyInt = 120;
                        break;
                    case 4:
                        keyInt = 58;
                        break;
                    case 5:
                        keyInt = 5;
                        break;
                    default:
                        keyInt = 28;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (salt ^ keyInt));
                charIndex++;
            } while (charIndex < chars.length);

            decoded[idx++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\t';
            position = -1;
            salt = 80;
        }
        decodedStrings = decoded;
    }

    public KeyStoreSource(File file) {
        this.bytes = null;
        this.file = null;
        this.file = file;
        try {
            // getCanonicalPath can throw IOException because it may touch the filesystem; the
            // fallback uses getAbsolutePath, which does not, with a different table entry as
            // prefix.
            sourceId = decodedStrings[0] + file.getCanonicalPath();
        } catch (IOException e) {
            sourceId = decodedStrings[4] + file.getAbsolutePath();
        }
    }

    public KeyStoreSource(byte[] data) {
        this.bytes = null;
        this.file = null;
        bytes = data;
        // nameUUIDFromBytes gives a name-based UUID, so equal byte contents always give the same
        // id regardless of which array instance holds them.
        sourceId = decodedStrings[3] + UUID.nameUUIDFromBytes(data).toString();
    }

    public String getSourceId() {
        return sourceId;
    }

    public File getFile() {
        return file;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        // A byte-backed source has no path, so when KeyCertInfo.isNotInverted() holds it prints a
        // fixed table entry instead.
        if (KeyCertInfo.isNotInverted() && file == null) return decodedStrings[1];
        
        return file.getAbsolutePath();
    }

    public InputStream openStream() throws FileNotFoundException {
        // A file source wins over bytes; FileNotFoundException propagates from here to the caller
        // of loadKeyStore.
        if (file != null) return new FileInputStream(file);

        return new ByteArrayInputStream(bytes);
    }

    /**
     * The stream is closed in finally even when loading fails, and a failure to close is only
     * printed, so it never hides the load result.
     */
    public KeyStore loadKeyStore(char[] password) throws FileNotFoundException, ProviderException {
        boolean inverted = KeyCertInfo.isInverted();
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(openStream());
            // The keystore type comes from the string table; KeyStore.load both parses the data
            // and checks it against the password.
            KeyStore keystore = KeyStore.getInstance(decodedStrings[2]);
            keystore.load(inputStream, password);
            return keystore;
        } catch (FileNotFoundException e) {
            // Rethrown unchanged so callers can tell a missing file apart from a bad keystore or
            // password, which are wrapped as ProviderException with only the message kept.
            throw e;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        } finally {
            try {
                if (inverted || inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convenience for file keystores; the source object is thrown away after loading.
     */
    public static KeyStore loadKeyStore(File file, char[] password)
        throws FileNotFoundException, ProviderException {
        return new KeyStoreSource(file).loadKeyStore(password);
    }

}
