/*
 * Static helpers for a KeyCertInfo's key material: generating a key or certificate request through
 * its own private provider, importing certificates from a PKCS#12 file, and picking a hardware
 * provider to generate a key on. findKeyProvider walks the registered providers and uses the first
 * hardware one whose library name and the certificate's module serial number match entries of a
 * string table built at class load. processCertificates stores the import path in a static field
 * that getLastMessage reads, so that pair shares state across all callers and must be called in
 * that order.
 */
package pl.com.galmelix.keyfind;

import java.io.IOException;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyFinder {
    /**
     * Cleared at the start of each import and set just before the provider is closed, so a failure
     * before that point leaves it empty.
     */
    private static String lastMessage;
    private static final String[] decodedStrings;
    /**
     * certRequest false generates a key and true creates a certificate request, both on the
     * certificate's private provider with a new PasswordContainer wrapping the handler.
     */
    public static ProviderSettings generateOrRequest(KeyCertInfo keyCertInfo, boolean certRequest, IPasswordHandler passwordHandler) throws PasswordException, ProviderException, CodedException {
        PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
        ProviderSettings generatedKey = null;
        if (!certRequest)
            generatedKey = keyCertInfo.getPrivateProvider().generateKey(keyCertInfo, passwordContainer);
        else
            generatedKey = keyCertInfo.getPrivateProvider().createCertRequest(keyCertInfo, passwordContainer);
        return generatedKey;
    }

    /**
     * Returns the imported certificate count, rethrowing PasswordException and
     * java.security.ProviderException unchanged; any other exception is printed and turned into an
     * unchecked java.security.ProviderException carrying only its message, not the cause.
     */
    public static int processCertificates(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws PasswordException {
        lastMessage = "";
        try {
            Pkcs12FileProvider _provider = new Pkcs12FileProvider();
            int addedCerts = _provider.importCertificates(keyCertInfo, passwordContainer);
            lastMessage = _provider.getImportedPath();
            _provider.close();

            return addedCerts;
        } catch (PasswordException e) {
            throw e;
        } catch (java.security.ProviderException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.security.ProviderException(e.getMessage());
        }
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    /**
     * The first hardware provider whose library and serial prefix match wins, so the order from
     * getProviders decides ties; with no match a new ProviderSettings with status 2 is returned.
     */
    public static ProviderSettings findKeyProvider(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
        ProviderSettings generatedKey = new ProviderSettings();

        for (CryptoProvider provider : ProviderManager.getInstance().getProviders()) {
                // A provider must both report hardware and be a HardwareProvider before the cast.
                if (provider.isHardware() && provider instanceof HardwareProvider) {
                    HardwareProvider hp = (HardwareProvider) provider;

                    // Diagnostics go to standard output for every hardware provider visited,
                    // matched or not.
                    System.out.println(decodedStrings[0] + keyCertInfo.getModuleSerialNumber());
                    System.out.println(decodedStrings[1] + hp.getLibraryName().toLowerCase());

                    // The library name is lowercased before matching, while serial prefixes are
                    // compared case-sensitively with startsWith.
                    if (hp.getLibraryName().toLowerCase().contains(decodedStrings[5])) {
                        if (keyCertInfo.getModuleSerialNumber().startsWith(decodedStrings[8]))
                            return hp.generateKey(keyCertInfo, passwordContainer);

                        if (keyCertInfo.getModuleSerialNumber().startsWith(decodedStrings[6]))
                            return hp.generateKey(keyCertInfo, passwordContainer);

                        if (keyCertInfo.getModuleSerialNumber().startsWith(decodedStrings[3]))
                            return hp.generateKey(keyCertInfo, passwordContainer);

                        if (keyCertInfo.getModuleSerialNumber().startsWith(decodedStrings[4]))
                            return hp.generateKey(keyCertInfo, passwordContainer);

                    }

                    // This check runs even after the first library test matched without a serial
                    // match, so one library name can be tried against both prefix groups.
                    if (hp.getLibraryName().toLowerCase().contains(decodedStrings[2])) {
                        if (keyCertInfo.getModuleSerialNumber().startsWith(decodedStrings[7]))
                            return hp.generateKey(keyCertInfo, passwordContainer);
                    }
                }
        }
        generatedKey.setStatus(2);
        return generatedKey;
    }

    static {
        // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-block key.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // First chunk length is fixed; later lengths come from the data, as in the loop below.
        int chunkLength = 29;
        int position = -1;
        int key = 3;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Another length character inside the current block means another chunk, up to nine
            // across both blocks.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 4;
            position = -1;
            key = 124;
            lastBlock = true;
        }
        decodedStrings = decoded;
        // Set after the table so getLastMessage returns an empty string, not null, before any
        // import.
        lastMessage = "";
    }
}
