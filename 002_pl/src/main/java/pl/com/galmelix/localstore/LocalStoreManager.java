package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * The class containing governing stores in the environment
 */
public class LocalStoreManager {

    /**
     * {@link pl.com.galmelix.localstore.LocalStore} instance read from the first settings file.
     */
    static LocalStore globalStore;

    /**
     * {@link pl.com.galmelix.localstore.LocalStore} instance read from the second settings file.
     */
    static LocalStore builtinStore;

    /**
     * Fallback {@link pl.com.galmelix.localstore.LocalStore} instance
     */
    static LocalStore fallbackStore;

    /**
     * {@link pl.com.galmelix.localstore.LocalStore} instance.
     */
    static LocalStore localStore;

    static LocalStore overrideStore;

    /**
     * Path to configuration file of {@link pl.com.galmelix.crypto.settings.Settings} class instance
     */
    private static String configurationFilePath;

    /**
     * Singleton instance.
     */
    private static LocalStoreManager instance;

    private static final String[] strings;

    static {
        final String[] tempArray = new String[4];
        int currentIndex = 0;

        currentIndex = unpack("", 62, tempArray, currentIndex);
        unpack("", 15, tempArray, currentIndex);

        strings = tempArray;
    }

    /**
     * Splits a packed string into length-prefixed segments, decodes each one
     * and stores them in the target array starting at the given index.
     *
     * @return index following the last stored segment
     */
    private static int unpack(String packed, int seed, String[] target, int currentIndex) {
        int rawLength = packed.length();
        int segmentLength = 5;
        int index = -1;

        while (true) {
            index++;
            target[currentIndex++] = decode(packed.substring(index, index + segmentLength), seed);
            index += segmentLength;
            if (index >= rawLength) {
                return currentIndex;
            }
            segmentLength = packed.charAt(index);
        }
    }

    /**
     * Decodes a single obfuscated segment.
     */
    private static String decode(String segment, int seed) {
        char[] characters = segment.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 51;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 77;
                    break;
                default:
                    key = 16;
                    break;
            }
            characters[i] = (char) (characters[i] ^ (seed ^ key));
            i++;
        } while (i < characters.length);
        return new String(characters).intern();
    }

    /**
     * Creates new instance
     *
     * @param configurationFile path to configuration file
     */
    private LocalStoreManager(String configurationFile) {
        super();

        final StoreKeys[] keys = LocalStore.getKeys();

        try {
            byte[] data = null;

            configurationFilePath = configurationFile;

            data = DataReader.readFromFile(strings[1]);

            Settings settings = Settings.readGlobalSettingsFromBuffer(new String(data,
                    strings[2]));
            globalStore = settings.getLocalStore();

            data = DataReader.readFromFile(strings[3]);

            settings = Settings.readGlobalSettingsFromBuffer(new String(data,
                    strings[2]));
            builtinStore = settings.getLocalStore();

            File file = null;

            if (configurationFile != null) {
                file = new File(configurationFile);
            }

            if (keys != null || file != null) {
                if (file.exists()) {
                    data = DataReader.readFromFile(configurationFile);

                    final Settings fileSettings = Settings.readGlobalSettingsFromBuffer(
                            new String(data, strings[2]));

                    localStore = fileSettings.getLocalStore();
                    if (keys == null) {
                        return;
                    }
                }
            }
            localStore = new LocalStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the LocalStoreManager instance once; later calls keep
     * the existing instance.
     *
     * @param configurationFile path to file from which the local store is read and to which it is saved
     */
    public static void init(String configurationFile) {
        LocalStoreManager manager = null;

        final StoreKeys[] keys = LocalStore.getKeys();
        manager = instance;
        if (keys == null) {
            if (manager != null) {
                return;
            }
            manager = new LocalStoreManager(configurationFile);
        }

        instance = manager;
    }

    /**
     * Gets Certification Authority Centre certificate for unit certificate certificateDecoded.
     * A certificate that is found is also added to the local store.
     *
     * @param certificateDecoded - decoded certificate instance
     * @return matching Certification Authority Centre certificate or null.
     * @throws EngineException
     */
    public static CertificateRecord findCACert(Certificate certificateDecoded)
            throws EngineException, InvalidBERException, CryptoException {
        final StoreKeys[] keys = LocalStore.getKeys();
        CertificateRecord result = null;

        CertificateRecord certificate = globalStore.getCACert(certificateDecoded);

        if (keys == null && certificate == null) {
            certificate = builtinStore.getCACert(certificateDecoded);
        }

        if (keys == null && certificate == null) {
            final LocalStore store = fallbackStore;
            if (store != null) {
                certificate = fallbackStore.getCACert(certificateDecoded);
            }
        }

        if (keys != null || certificate == null) {
            result = certificate;
        } else {
            localStore.addCACert(certificate);
            result = certificate;
        }
        return result;
    }

    /**
     * Sets a new override LocalStore instance.
     *
     * @param newOverrideStore new override LocalStore instance.
     */
    public static void setOverrideStore(LocalStore newOverrideStore) {
        overrideStore = newOverrideStore;
    }

    /**
     * Adds the specified Certification Authority Centre certificate to the local store,
     * unless the override store already holds a CA certificate for the given certificate.
     *
     * @param certificateDecoded
     * @param caCert
     * @throws EngineException
     */
    public static void addCACertIfMissing(Certificate certificateDecoded,
                                          CertificateRecord caCert) throws EngineException, InvalidBERException, CryptoException {

        final StoreKeys[] keys = LocalStore.getKeys();
        LocalStore store = overrideStore;
        if (keys == null) {
            if (store.getCACert(certificateDecoded) != null) {
                return;
            }
            store = localStore;
        }
        store.addCACert(caCert);
    }

    /**
     * Saves the contents of LocalStore instance back to file,
     * if a file path was given at initialisation time.
     */
    public static void save() {
        try {
            if (configurationFilePath != null) {
                Settings settingsInstance = Settings.getInstance();

                settingsInstance.setLocalStore(localStore);

                byte encodedSettings[] = settingsInstance
                        .encodeXML(strings[0]);

                DataWriter.writeData(configurationFilePath, encodedSettings);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
