package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;

/**
 * The PKCS#11 provider base of this package's key store (SmartCardKeyStore): a key provider on the
 * module at the given path (007's HardwareProvider, which signs, logs in and reads the slots),
 * with the module's connection, the certificates a subclass lists from its slots and their key
 * entries by name. The provider interface's list of certificates is the subclass's listKeyCerts().
 * Also written with the switch that the signing and login tasks test: set, each task does its
 * count of operations and ends (the ordinary path; unset, a task's loop would not end).
 */
public class CardProvider extends HardwareProvider {

    /**
     * Starts set and has no setter, so isTraceEnabled and isTrace always return true.
     */
    private static boolean traceEnabled = true;

    /** The provider's name in its log lines: the module it was opened with. */
    protected String name;

    /** The module's library, whose own error codes a subclass may ignore. */
    protected String libraryName;

    /** The certificates last listed from the slots, and their key entries by name. */
    protected List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
    protected Map<String, SlotKeyEntry> keyEntries = new HashMap<String, SlotKeyEntry>();

    public CardProvider(String libraryPath) {
        super(libraryPath);
        this.name = libraryPath;
        this.libraryName = libraryPath;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /** The key store's name for the same switch. */
    public static boolean isTrace() {
        return traceEnabled;
    }

    /** The obfuscator's second switch, unset: the key store takes its ordinary path. */
    public static boolean isDebug() {
        return false;
    }

    /** Connects the module and initialises it when it is not yet connected. */
    protected void init() throws ProviderException {
        // Returns early so that a second call neither reconnects nor calls C_Initialize again.
        if (pkcs11 != null)
            return;
        try {
            pkcs11 = PKCS11Connector.connectToPKCS11Module(getModulePath());
            pkcs11.C_Initialize(null);
        } catch (PKCS11Exception e) {
            // ALREADY_INITIALIZED means the module was initialised before. The connection already
            // assigned is kept and used.
            if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED)
                throw new ProviderException(e);
        } catch (IOException e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /** The certificates with a key on the module's slots, as the module reads them. */
    public synchronized List<KeyCertInfo> listKeyCerts() throws ProviderException {
        try {
            open();
        } catch (IOException e) {
            throw new ProviderException(e.getMessage());
        }
        // Opening first means the slots are read through a live module. The new list replaces
        // keyCerts but leaves keyEntries as they were.
        keyCerts = super.getKeyCertList();
        return keyCerts;
    }

    @Override
    public List<KeyCertInfo> getKeyCertList() throws ProviderException {
        // Routes the provider interface through the synchronized listKeyCerts, so concurrent
        // listings do not interleave.
        return listKeyCerts();
    }

    /** Forgets the certificates and key entries read so far. */
    protected void clearKeyCache() {
        // New collections are made rather than clearing the old ones, so a list handed out earlier
        // by listKeyCerts is left unchanged.
        keyCerts = new ArrayList<KeyCertInfo>();
        keyEntries = new HashMap<String, SlotKeyEntry>();
    }

    /** Closes the module and connects it again, so that its slots are read anew. */
    protected void clearSlotCache() throws ProviderException {
        // The module is closed before init, because init does nothing while pkcs11 is set.
        closeModule();
        init();
    }
}
