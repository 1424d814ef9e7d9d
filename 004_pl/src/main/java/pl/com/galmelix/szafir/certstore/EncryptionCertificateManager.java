/*
 * Keeps the singleton store of encryption certificates. Each entry sits under the same key in two
 * maps, the parsed certificate info and the raw certificate bytes, and the key is the Base64 SHA-1
 * hash of the bytes. The store loads from a gzipped XStream XML file in the config folder when the
 * instance is created. Adds and removes change memory only and set a change flag; commit writes
 * the file and rollback reloads it. On first load a one-time rebuild, recorded in an application
 * property, recomputes every entry from its certificate bytes.
 */
package pl.com.galmelix.szafir.certstore;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.szafir.util.CertificateInfoWrapperComparator;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.XMLStreamFactory;
import pl.com.galmelix.util.CollectionHelper;
import pl.com.galmelix.util.DateTimeHelper;

public class EncryptionCertificateManager {

    /**
     * Name of the gzipped XML file under the config path.
     */
    private static final String DATA_FILE = "store.dat";
    private static EncryptionCertificateManager instance = null;
    private File storeFile = null;
    private EncryptionStore store = null;
    /**
     * Set by every add and remove; commit and rollback act only when it is true, and both clear
     * it.
     */
    private boolean change = false;
    private XStream xstream = null;
    private static final Logger logger = Logger.getLogger(EncryptionCertificateManager.class.getName());

    private EncryptionCertificateManager() {
        // The store is loaded in the constructor, so the singleton is ready to use when
        // getInstance returns it.
        storeFile = new File(ApplicationFolderManager.getInstance().getConfigPath() + "\\" + DATA_FILE);
        load();
    }

    /**
     * Synchronized lazy singleton: the first call creates the instance and loads the file, and
     * later calls return that same object.
     */
    synchronized public static EncryptionCertificateManager getInstance() {
        if (instance == null) {
            instance = new EncryptionCertificateManager();
        }
        return instance;
    }

    /**
     * Built on first use and reused; the aliases give the XML the short element names
     * EncryptionStore and CertificateInfoWrapper instead of class names.
     */
    synchronized public XStream getXStream() {
        if (xstream == null) {
            xstream = XMLStreamFactory.getNewEncryptionCertificateManagerInstance();

            xstream.alias("EncryptionStore", EncryptionStore.class);
            xstream.alias("CertificateInfoWrapper", CertificateInfoWrapper.class);
        }

        return xstream;
    }

    /**
     * Keyed by the hash of the bytes, so adding the same certificate twice keeps the first entry
     * and returns false. A hashing failure throws ProviderException before either map changes.
     */
    public boolean addCertificate(CertificateInfoWrapper certInfo, byte[] cert) throws ProviderException {
        boolean result = false;

        String key = getHash(cert);

        if (store.certificateInfoMap.get(key) == null) {
            store.certificateInfoMap.put(key, certInfo);
            store.certificateMap.put(key, cert);
            change = true;
            result = true;
        }

        return result;
    }

    public List<CertificateInfoWrapper> getCertificateInfoList() {
        // Returns a new sorted copy; changing the list does not change the store.
        List<CertificateInfoWrapper> result = new ArrayList<CertificateInfoWrapper>(store.certificateInfoMap.values());
        CollectionHelper.sort(result, new CertificateInfoWrapperComparator());

        return result;
    }

    /**
     * The entry is found by object identity, so a wrapper that is not the stored instance, even an
     * equal one, is ignored and the change flag stays unchanged.
     */
    public void remove(CertificateInfoWrapper certInfo) {
        String key = getKey(certInfo);
        if (key != null) {
            store.certificateInfoMap.remove(key);
            store.certificateMap.remove(key);
            change = true;
        }

    }

    /**
     * Returns null when certInfo is not a stored instance, or when building KeyCertInfo from the
     * stored bytes fails; that failure is logged.
     */
    public KeyCertInfo getKeyCertInfo(CertificateInfoWrapper certInfo) {
        KeyCertInfo result = null;
        String key = getKey(certInfo);
        if (key != null) {
            byte[] buffor = store.certificateMap.get(key);

            try {
                result = new KeyCertInfo(buffor, new QualifyingCertificate(ConfigManager.getInstance().getLocalStore()));
            } catch (Exception ex) {
                Logger.getLogger(EncryptionCertificateManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }

    public void commit() {
        if (change) {
            save();
            change = false;
        }
    }

    /**
     * Rereading the file drops every unsaved add and remove; with no changes the file is not read.
     */
    public void rollback() {
        if (change) {
            load();
            change = false;
        }
    }

    /**
     * Linear scan comparing references with == that stops at the first match; returns null when no
     * stored wrapper is the same object.
     */
    private String getKey(CertificateInfoWrapper certInfo) {
        String result = null;

        Iterator<String> iterator = store.certificateInfoMap.keySet().iterator();

        while (result == null && iterator.hasNext()) {
            String key = iterator.next();
            CertificateInfoWrapper info = store.certificateInfoMap.get(key);

            if (info == certInfo) {
                result = key;
            }
        }

        return result;
    }

    /**
     * With no file the store starts empty. Any exception while reading or during the one-time
     * rebuild falls back to loadOLD.
     */
    private void load() {
        if (storeFile.exists()) {
            XStream xs = getXStream();

            FileInputStream is = null;
            GZIPInputStream zis = null;
            Reader reader = null;

            try {
                is = new FileInputStream(storeFile);

                zis = new GZIPInputStream(is);
                reader = new InputStreamReader(zis, "UTF-8");
                store = (EncryptionStore) xs.fromXML(zis);

                AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
                // A missing property means the rebuild has not run yet; storing the current date
                // there makes later loads skip it.
                if (appPropManager.getPropertyString("rebuild store.dat") == null) {
                    rebuid();
                    appPropManager.setProperty("rebuild store.dat", DateTimeHelper.getCurrentDate());
                    appPropManager.saveProperties();
                }

            } catch (Exception e) {
                loadOLD();
            } finally {
                // Each close has its own try, so a stream that was never opened (still null) or a
                // failing close does not stop the others.
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
                try {
                    is.close();
                } catch (Exception ignored) {
                }
                try {
                    zis.close();
                } catch (Exception ignored) {
                }
            }

        } else {
            store = new EncryptionStore();
        }
    }

    /**
     * Fallback reader: it reads the file again and always runs rebuid. If this also fails, the
     * store starts empty, and the next save overwrites the file.
     */
    private void loadOLD() {
        XStream xs = getXStream();

        FileInputStream is = null;
        GZIPInputStream zis = null;

        try {
            is = new FileInputStream(storeFile);
            zis = new GZIPInputStream(is);
            store = (EncryptionStore) xs.fromXML(zis);

            rebuid();

        } catch (Exception ex) {
            store = new EncryptionStore();
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
            try {
                zis.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Serializes the whole store as UTF-8 XML through GZIP into the store file, replacing its
     * contents. Errors are only logged, and commit still clears the change flag afterwards.
     */
    private void save() {
        FileOutputStream os = null;

        GZIPOutputStream zos = null;
        Writer writer = null;

        XStream xs;
        try {
            os = new FileOutputStream(storeFile);

            zos = new GZIPOutputStream(os);
            writer = new OutputStreamWriter(zos, "UTF-8");

            xs = getXStream();
            xs.toXML(store, writer);

        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
        } finally {
            // The writer is flushed and closed first, so buffered characters reach the GZIP stream
            // before it is finished; each later step sits in its own try so a failure does not
            // skip the remaining closes.
            try {
                writer.flush();
                writer.close();
            } catch (Exception ignored) {
            }
            try {
                zos.flush();
                zos.close();
            } catch (Exception ignored) {
            }
            try {
                os.flush();
                os.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds both maps from the stored certificate bytes alone. Each certificate is parsed
     * again, given a fresh wrapper and re-keyed by its hash, and the new store replaces the old
     * one and is saved at once. If any certificate fails, the old store stays and nothing is
     * saved; an empty store is left as it is.
     */
    private void rebuid() {
        if (!store.certificateMap.isEmpty()) {
            try {
                CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();

                EncryptionStore storeTmp = new EncryptionStore();

                Iterator<byte[]> iterator = store.certificateMap.values().iterator();

                while (iterator.hasNext()) {
                    byte[] cert = iterator.next();
                    KeyCertInfo keyCertInfo = new KeyCertInfo(cert, new QualifyingCertificate(ConfigManager.getInstance().getLocalStore()));
                    CertificateInfoWrapper certInfo = factory.createCertificateInfoWrapper(keyCertInfo, false);

                    String key = getHash(cert);
                    storeTmp.certificateInfoMap.put(key, certInfo);
                    storeTmp.certificateMap.put(key, cert);
                }

                store = storeTmp;
                change = true;
                save();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem z rebuil-dem magazynu certyfikatów");
            }
        }
    }

    /**
     * Hashes with SHA-1 through the public crypto provider and Base64-encodes the digest; this
     * produces every key used in both maps.
     */
    public static String getHash(byte[] buffor) throws ProviderException {
        byte[] hash = CryptoHelper.getPublicProvider().hashMessage(buffor, SupportedDigestAlgorithm.SHA1);
        return Base64Helper.encode(hash);
    }
}
