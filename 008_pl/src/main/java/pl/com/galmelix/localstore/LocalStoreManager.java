package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreManager {

    static LocalStore systemStore;
    static LocalStore bundledStore;
    static LocalStore defaultStore;
    static LocalStore userStore;
    static LocalStore overrideStore;

    private static String filePath;
    private static LocalStoreManager instance;

    private LocalStoreManager(String filePath) {

        try {
            LocalStoreManager.filePath = filePath;
            byte[] data;
            Settings localSettings;

            data = DataReader.readFromFile(constants[1]);
            localSettings = Settings.readGlobalSettingsFromBuffer(new String(data, constants[0]));
            systemStore = localSettings.getLocalStore();

            data = DataReader.readFromFile(constants[3]);
            localSettings = Settings.readGlobalSettingsFromBuffer(new String(data, constants[0]));
            bundledStore = localSettings.getLocalStore();

            File file = null;
            if (filePath != null) {
                file = new File(filePath);
            }
            if (file == null || !file.exists()) {
                userStore = new LocalStore();
            } else {
                data = DataReader.readFromFile(filePath);
                localSettings = Settings.readGlobalSettingsFromBuffer(new String(data, constants[0]));
                userStore = localSettings.getLocalStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates the single instance on the first call: reads the stored data from the given file
    // or starts with a new empty store. Later calls do nothing.
    public static void init(String filePath) {
        if(instance == null) {
            instance = new LocalStoreManager(filePath);
        }
    }

    public static CertificateRecord findCACert(Certificate certificate) throws CryptoException, InvalidBERException {
        CertificateRecord retVal = systemStore.getCACert(certificate);
        if (retVal == null) {
            retVal = bundledStore.getCACert(certificate);
        }
        if (retVal == null && defaultStore != null) {
            retVal = defaultStore.getCACert(certificate);
        }
        if (retVal == null) {
            return null;
        }
        userStore.addCACert(retVal);
        return retVal;
    }

    public static void setOverrideStore(LocalStore store) {
        overrideStore = store;
    }

    public static void storeCACert(Certificate certificate, CertificateRecord caCert) throws CryptoException, InvalidBERException {
        LocalStore store;
        if (overrideStore.getCACert(certificate) != null) {
            return;
        }
        store = userStore;
        store.addCACert(caCert);
    }

    public static void save() {
        try {
            if (filePath == null) {
                return;
            }

            Settings settings = Settings.getInstance();
            settings.setLocalStore(userStore);
            byte[] data = settings.encodeXML(constants[2]);
            DataWriter.writeData(filePath, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String[] constants;

    // Decodes the string table from two packed blocks of length-prefixed chunks.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int key = 7;
        boolean secondBlock = false;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 57;
        }
        constants = decoded;
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 47;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
