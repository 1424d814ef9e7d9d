/*
 * Keeps a process-wide set of certificate stores in static fields and resolves CA certificates
 * across them. The private constructor, reached through initialize, decodes texts used as a
 * charset name, an encodeXML argument and two resource paths. It then loads a bundled and a
 * default store from those paths, and loads the local store from the given file or starts an empty
 * one. getCACert searches the bundled, default and fallback stores in that order and copies any
 * hit into the local store, which save writes back to the same file. initialize must run first,
 * since the look-ups read the stores it fills.
 */
package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreRegistry
{
    /**
     * Parsed from the first resource path on initialization and searched first by getCACert.
     */
    static LocalStore bundledStore;
    /**
     * Parsed from the second resource path and searched when the bundled store has no match.
     */
    static LocalStore defaultStore;
    /**
     * Collects certificates at run time and is what save writes to filePath.
     */
    static LocalStore localStore;
    /**
     * Searched last by getCACert, and only when it is non-null.
     */
    static LocalStore fallbackStore;
    /**
     * Receives addCACert's certificate when checking is off; assigned only through
     * setOverrideStore.
     */
    static LocalStore overrideStore;
    /**
     * File the local store is read from and saved to; while null, save does nothing.
     */
    private static String filePath;
    private static LocalStoreRegistry instance;
    /**
     * Decoded texts by index: 0 is the charset for every byte-to-text conversion, 1 the argument
     * to encodeXML, 2 and 3 the bundled and default resource paths.
     */
    private static final String[] strings;

    static {
        // the texts are stored XOR-encoded in length-prefixed segments
        String[] decoded = new String[4];
        int count = 0;
        String[] blobs = { "", "" };
        // The first segment length and the XOR key of each blob are matched to it by index.
        int[] firstLengths = { 5, 19 };
        int[] keys = { 47, 127 };
        for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
            String blob = blobs[blobIndex];
            int segmentLength = firstLengths[blobIndex];
            int key = keys[blobIndex];
            int pos = 0;
            while (pos < blob.length()) {
                char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 125;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 83;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    // The mask cycles by position modulo 7: at index 8 of a blob-0 segment, 8 % 7
                    // = 1 gives mask 52, so the char is XORed with 47 ^ 52 = 27.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // Results fill the array in order across both blobs, so their indices follow blob
                // order.
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos < blob.length()) {
                    // The char after a segment is read as the next segment's length and is not
                    // decoded itself.
                    segmentLength = blob.charAt(pos);
                    pos++;
                }
            }
        }
        strings = decoded;
    }

    /**
     * An exception from reading or parsing any file is printed, not rethrown, leaving whichever
     * stores were already assigned.
     */
    private LocalStoreRegistry(String path) {
        boolean bypass = LocalStore.isBypassed();

        try {
            filePath = path;
            byte[] bundledData = DataReader.readFromFile(strings[2]);
            bundledStore = Settings.readGlobalSettingsFromBuffer(new String(bundledData, strings[0])).getLocalStore();
            byte[] defaultData = DataReader.readFromFile(strings[3]);
            defaultStore = Settings.readGlobalSettingsFromBuffer(new String(defaultData, strings[0])).getLocalStore();
            File file = null;
            if (path != null) {
                file = new File(path);
            }

            // When not bypassed, a null path skips to a fresh empty local store, while an existing
            // file is parsed and the constructor returns at once.
            readLocal: {
                File f = file;
                if (!bypass) {
                    if (file == null) {
                        break readLocal;
                    }

                    f = file;
                }

                if (f.exists()) {
                    byte[] data = DataReader.readFromFile(path);
                    localStore = Settings.readGlobalSettingsFromBuffer(new String(data, strings[0])).getLocalStore();
                    if (!bypass) {
                        return;
                    }
                }
            }

            // Reached when no file was loaded, so save still has a store to write.
            localStore = new LocalStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the registry only on the first non-bypassed call; later calls keep the first path and
     * ignore storePath.
     */
    public static void initialize(String storePath) {
        boolean bypass = LocalStore.isBypassed();
        LocalStoreRegistry registry = instance;
        if (!bypass) {
            if (registry != null) {
                return;
            }

            registry = new LocalStoreRegistry(storePath);
        }

        instance = registry;
    }

    /**
     * Returns null when no store matches; an InvalidBERException from any look-up surfaces as
     * EngineException.
     */
    public static CertificateRecord getCACert(org.mozilla.jss.pkix.cert.Certificate certType) throws EngineException {
        boolean bypass = LocalStore.isBypassed();
        CertificateRecord ca = findCACert(bundledStore, certType);
        if (bypass) {
            return ca;
        }

        if (ca == null) {
            ca = findCACert(defaultStore, certType);
        }

        if (ca == null && fallbackStore != null) {
            ca = findCACert(fallbackStore, certType);
        }

        // certificates found elsewhere are remembered in the local store
        if (ca != null) {
            localStore.addCACert(ca);
        }

        return ca;
    }

    // the store's look-up throws where none matches: here that is no certificate
    private static CertificateRecord findCACert(LocalStore store, org.mozilla.jss.pkix.cert.Certificate cert)
            throws EngineException {
        try {
            return store.getCACert(cert);
        } catch (CryptoException e) {
            return null;
        } catch (InvalidBERException e) {
            throw new EngineException(e.getMessage(), e);
        }
    }

    public static void setOverrideStore(LocalStore overrideStore) {
        LocalStoreRegistry.overrideStore = overrideStore;
    }

    /**
     * With checking on, a certificate the override store already finds is skipped and a new one
     * goes to the local store; with it off, it is added to the override store with no look-up.
     */
    public static void addCACert(org.mozilla.jss.pkix.cert.Certificate certType, CertificateRecord cert) throws EngineException {
        boolean checking = LocalStore.isChecking();
        LocalStore store = overrideStore;
        if (checking) {
            if (findCACert(store, certType) != null) {
                return;
            }

            store = localStore;
        }

        store.addCACert(cert);
    }

    /**
     * The local store replaces the one held by the shared Settings instance before encoding, and
     * any exception is printed rather than thrown.
     */
    public static void save() {
        try {
            if (filePath != null) {
                Settings settings = Settings.getInstance();
                settings.setLocalStore(localStore);
                byte[] data = settings.encodeXML(strings[1]);
                DataWriter.writeData(filePath, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
