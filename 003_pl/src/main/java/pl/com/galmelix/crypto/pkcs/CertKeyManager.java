/*
 * Routes key generation, certificate-request creation and file imports to crypto providers. It
 * picks a hardware token provider for key generation by matching the provider's library name and
 * the module serial prefix against a text table that the static block fills once at class load.
 * runProvider writes the last saved import path into a static field that getLastMessage returns.
 * That field is shared by all callers, so the path should be read right after the runProvider call
 * it belongs to.
 */
package pl.com.galmelix.crypto.pkcs;


import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.filestore.FileKeyStoreProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.Settings;

public class CertKeyManager {
    /**
     * Reset to empty at class load and at the start of each runProvider call, so a failed import
     * leaves it empty rather than holding an earlier path.
     */
    private static String lastMessage; // komunikat zwracany po wczytaniu certyfikatu do magazynu
    /**
     * Nine entries; findKey uses indexes 0 to 8 as console prefixes, library-name substrings and
     * serial-number prefixes.
     */
    private static final String[] texts;

    // decodes the two packed string blocks into the text table
    static {
        String[] strings = new String[9];
        int stringsCounter = 0;
        String tempString = "";
        int maxLen = tempString.length();
        char maxChar = 8;
        int currentChar = -1;
        int xorKey = 87;
        boolean secondPart = false;
        // Each pass takes a chunk of maxChar characters and XORs every char with xorKey XOR a
        // seven-entry key cycled by position. For example, with xorKey 87 the mask at i=0 is
        // 87^114=37, and it cycles back to 37 at i=7.
        while (true) {
            currentChar++;
            char[] chars = tempString.substring(currentChar, currentChar + maxChar).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (xorKey ^ new int[] {
                        114,
                        81,
                        44,
                        122,
                        79,
                        107,
                        48,
                }[i % 7]));
                i++;
            } while (i < chars.length);
            strings[stringsCounter++] = new String(chars).intern();
            // The char right after a chunk gives the next chunk's length; when the block is used
            // up, the first block switches to the second block's parameters.
            if ((currentChar += maxChar) < maxLen) {
                maxChar = tempString.charAt(currentChar);
                continue;
            }
            if (secondPart) {
                break;
            }
            // currentChar restarts at -1 because the loop increments it before reading, so the
            // first length-prefixed chunk starts at index 0.
            tempString = "";
            maxLen = tempString.length();
            maxChar = 4;
            currentChar = -1;
            xorKey = 34;
            secondPart = true;
        }
        texts = strings;
        lastMessage = "";
    }

    /**
     * With generateCert false, the certInfo's private provider generates a key; with true, it
     * builds a certificate request. Both share one PasswordContainer wrapping the handler.
     */
    public static ProviderSettings createKeyOrRequest(KeyCertInfo certInfo, boolean generateCert, IPasswordHandler passProvider) throws PasswordException, ProviderException, CodedException {
        ProviderSettings key;
        PasswordContainer passwordContainer = new PasswordContainer( passProvider);
        if(!generateCert){
            key = certInfo.getPrivateProvider().generateKey(certInfo, passwordContainer);
        } else {
            key = certInfo.getPrivateProvider().createCertRequest(certInfo, passwordContainer);
        }
        return key;
    }

    /**
     * Returns the import status from a new FileKeyStoreProvider. PasswordException and
     * java.security.ProviderException pass through unchanged; any other exception is printed and
     * rethrown as java.security.ProviderException with the same message.
     */
    public static int runProvider(KeyCertInfo certInfo, PasswordContainer passwordContainer) throws PasswordException {
        int status = 0;
        lastMessage = "";
        try {
            FileKeyStoreProvider fileKeyStoreProvider = new FileKeyStoreProvider();
            status = fileKeyStoreProvider.importFiles(certInfo, passwordContainer);
            // Reached only after a successful import, so lastMessage holds a path only when
            // importFiles returned normally.
            lastMessage = fileKeyStoreProvider.getLastSavedPath();
            fileKeyStoreProvider.close();
        } catch (PasswordException e){
            throw e;
        } catch (java.security.ProviderException e){
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.security.ProviderException(e.getMessage());
        }
        return status;
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    /**
     * Walks the registered providers in order and returns the key generated by the first hardware
     * provider that matches either rule below. If none matches, it returns an empty
     * ProviderSettings with status 2. If getFlags returns null and at least one provider exists,
     * it returns the empty result at once with no status set.
     */
    public static ProviderSettings findKey(KeyCertInfo certInfo, PasswordContainer passwordContainer, Settings pluginSettings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
        String[] flags = pl.com.galmelix.keys.CodedException.getFlags();
        ProviderSettings result;
        result = new ProviderSettings();
        Iterator providerIT = ProviderManager.getInstance().getProviders().iterator();
        while (providerIT.hasNext()) {
            CryptoProvider cardProvider = (CryptoProvider) providerIT.next();
            if (flags == null) {
                return result;
            }
            // A provider must both report isHardware and be a HardwareProvider; either failing
            // skips it.
            if (!cardProvider.isHardware() || !(cardProvider instanceof HardwareProvider))
                continue;
            HardwareProvider hardwareTokenService = (HardwareProvider) cardProvider;
            {
                System.out.println(texts[6] + certInfo.getModuleSerialNumber());
                System.out.println(texts[2] + hardwareTokenService.getLibraryName().toLowerCase());
                // First rule: the lowercased library name contains texts[0] and the module serial
                // starts with any of texts[8], texts[5], texts[1] or texts[4].
                boolean all = hardwareTokenService.getLibraryName().toLowerCase().contains(texts[0]);
                if (all) {
                    all = certInfo.getModuleSerialNumber().startsWith(texts[8])
                            || certInfo.getModuleSerialNumber().startsWith(texts[5])
                            || certInfo.getModuleSerialNumber().startsWith(texts[1])
                            || certInfo.getModuleSerialNumber().startsWith(texts[4]);
                }
                if (all) {
                    return hardwareTokenService.generateKey(certInfo, passwordContainer);
                }
                // Second rule: the library name contains texts[3] and the serial starts with
                // texts[7]; a provider failing both rules is passed over.
                all = hardwareTokenService.getLibraryName().toLowerCase().contains(texts[3]);
                if (all) {
                    all = certInfo.getModuleSerialNumber().startsWith(texts[7]);
                }
                if (all) {
                    return hardwareTokenService.generateKey(certInfo, passwordContainer);
                }
            }
        }

        // Status 2 marks that the loop ended with no matching hardware provider.
        result.setStatus(2);
        return result;
    }
}
