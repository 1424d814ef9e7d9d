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
    private String name;
    private File file = null;
    private byte[] bytes = null;

    private final static String[] strings;

    static {
        // decodes two packed strings, each a run of length-prefixed segments
        String[] tmp = new String[5];
        int idx = 0;
        String str = "";
        int str_len = str.length();
        char m = '\t';
        int i = -1;
        int seed = 21;
        boolean last = false;
        while (true) {
            i++;
            char[] chars = str.substring(i, i + m).toCharArray();
            int k1 = 0;
            do {
                int key = switch (k1 % 7) {
                    case 0 -> 0x0B;
                    case 1 -> 0x2F;
                    case 2 -> 0x29;
                    case 3 -> 0x0D;
                    case 4 -> 0x12;
                    case 5 -> 0x2B;
                    default -> 0x2C;
                };
                chars[k1] = (char)(chars[k1] ^ (seed ^ key));
                k1++;
            } while (k1 < chars.length);
            tmp[idx++] = new String(chars).intern();

            i += m;
            if (i < str_len) {
                m = str.charAt(i);
                continue;
            }
            if (last) {
                break;
            }
            last = true;
            str = "";
            str_len = str.length();
            m = '\u000e';
            i = -1;
            seed = 19;
        }
        strings = tmp;
    }

    public KeyStoreSource(File f) {
        file = f;
        try {
            name = strings[0] + f.getCanonicalPath();
        } catch (IOException e) {
            name = strings[2] + f.getAbsolutePath();
        }
    }

    public KeyStoreSource(byte[] content) {
        bytes = content;
        name = strings[1] + UUID.nameUUIDFromBytes(content);
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return file != null ? file.getAbsolutePath() : strings[3];
    }

    public InputStream openStream() throws FileNotFoundException {
        if (file != null)
            return new FileInputStream(file);
        else
            return new ByteArrayInputStream(bytes);
    }

    public KeyStore loadKeyStore(char[] pwd) throws FileNotFoundException, ProviderException {
        InputStream is = null;
        try {
            is = new BufferedInputStream(openStream());
            KeyStore keyStore = KeyStore.getInstance(strings[4]);
            keyStore.load(is, pwd);
            return keyStore;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static KeyStore loadKeyStore(File f, char[] pwd) throws FileNotFoundException, ProviderException {
        return new KeyStoreSource(f).loadKeyStore(pwd);
    }

}
