package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * Manages the local certificate stores: a user read/write storage and read-only storages that hold
 * certificate authorities certificates.
 * CertStoreManager is initialized by calling <code>initialize</code> method with path to user read/write storage.
 */
public class CertStoreManager {
    static LocalStore builtInStore = null;
    static LocalStore bundledStore = null;
    static LocalStore systemStore = null;
    static LocalStore userStore = null;
    static LocalStore activeStore = null;

    private static String filePath = null;

    private static CertStoreManager instance = null;

    private CertStoreManager(String path) {
        try {
            filePath = path;
            byte[] arrayXmlBytes = DataReader.readFromFile(settingNames[2]);
            Settings builtInLocalStoreSettings = Settings.readGlobalSettingsFromBuffer(new String(arrayXmlBytes, settingNames[3]));
            builtInStore = builtInLocalStoreSettings.getLocalStore();

            arrayXmlBytes = DataReader.readFromFile(settingNames[0]);
            Settings bundledLocalStoreSettings = Settings.readGlobalSettingsFromBuffer(new String(arrayXmlBytes, settingNames[1]));
            bundledStore = bundledLocalStoreSettings.getLocalStore();


            File sysStore = null;
            if (path != null) {
                sysStore = new File(path);
            }

            if (sysStore == null || !sysStore.exists()) {
                userStore = new LocalStore();
            }
            else {
                byte[] xmlBytes = DataReader.readFromFile(path);
                Settings settings = Settings.readGlobalSettingsFromBuffer(new String(xmlBytes, settingNames[1]));
                userStore = settings.getLocalStore();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializing CertStoreManager with path to user read/write storage.
     * @param filePath Path to user storage.
     */
    public static void initialize(String filePath) {
        if (instance == null) {
            instance = new CertStoreManager(filePath);
        }
    }

    /**
     * Search for adequate certificate authority based of issuer certificate.
     * @param issuer Certificate to find adequate CA, based on issuer.
     * @return CA certificate or <code>null</code> if adequate authority certificate is not found.
     * @throws CryptoException
     */
    public static CACert findCACert(Certificate issuer) throws CryptoException {
        CACert caCert = builtInStore.getCACert(issuer);
        if (caCert == null) {
            caCert = bundledStore.getCACert(issuer);
        }
        if (caCert == null && systemStore != null) {
            caCert = systemStore.getCACert(issuer);
        }
        if (caCert != null) {
            userStore.addCACert(caCert, false);
        }

        return caCert;
    }

    public static void setActiveStore(LocalStore store) {
        CertStoreManager.activeStore = store;
    }

    public static void addCACert(Certificate issuer, CACert caCert) throws CryptoException {
        LocalStore searchStore = activeStore;
        CACert dbCACert = searchStore.getCACert(issuer);
        if (dbCACert != null) {
            return;
        }
        searchStore = userStore;
        searchStore.addCACert(caCert, false);
    }

    /**
     * Writes the user storage to the file given at initialization.
     */
    public static void save() {
        try {
            if (filePath != null) {
                Settings settings = Settings.getInstance();
                settings.setLocalStore(userStore);
                byte[] xmlBytes = settings.encodeXML(settingNames[1]);
                DataWriter.writeData(filePath, xmlBytes);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final static String[] settingNames;

    static {
        String[] names = new String[4];
        int count = unpack("", 14, 92, names, 0);
        unpack("", 19, 52, names, count);
        settingNames = names;
    }

    /**
     * Splits a packed string into length-prefixed chunks, decodes each chunk and stores it in target.
     * @return Index after the last stored chunk.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[index++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * Decodes an obfuscated string chunk.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
