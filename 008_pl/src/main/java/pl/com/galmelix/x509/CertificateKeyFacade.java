/*
 * Static helpers that connect KeyCertInfo requests to crypto providers. createKeyOrRequest hands
 * key generation or a certificate request to the info's own private provider. processCertificate
 * imports certificates through a PKCS#12 file provider and records the imported path in shared
 * static state, which getLastMessage reads back afterwards. selectKeyFromProviders scans the
 * registered providers for a hardware PKCS#11 slot whose library name and the module serial number
 * meet one of two prefix rules. It generates the key on the first slot that matches, or returns a
 * status-only result if none does.
 */
package pl.com.galmelix.x509;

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
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class CertificateKeyFacade
{
    /**
     * Shared by all callers, so it reflects only the most recent processCertificate call. It is
     * reset to empty at the start of each call and is set only after a successful import.
     */
    private static String lastMessage;
    private static final String[] constants;
    
    /**
     * The handler is wrapped in a new PasswordContainer. The isRequest flag chooses between the
     * provider's generateKey and createCertRequest, and provider exceptions pass through
     * unchanged.
     */
    public static ProviderSettings createKeyOrRequest(final KeyCertInfo keyCertInfo, final boolean isRequest, final IPasswordHandler passwordHandler) throws PasswordException, ProviderException, CodedException {
        final PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
        ProviderSettings result = null;
        if (!isRequest) {
            result = keyCertInfo.getPrivateProvider().generateKey(keyCertInfo, passwordContainer);
        }
        else {
            result = keyCertInfo.getPrivateProvider().createCertRequest(keyCertInfo, passwordContainer);
        }
        return result;
    }
    
    public static int processCertificate(final KeyCertInfo keyCertInfo, final PasswordContainer passwordContainer) throws PasswordException {
        CertificateKeyFacade.lastMessage = "";
        try {
            final Pkcs12FileProvider pkcs12Provider = new Pkcs12FileProvider();
            final int result = pkcs12Provider.importCertificates(keyCertInfo, passwordContainer);
            // The imported path is read before close, while the provider is still open.
            CertificateKeyFacade.lastMessage = pkcs12Provider.getImportedPath();
            pkcs12Provider.close();
            return result;
        }
        catch (PasswordException passEx) {
            throw passEx;
        }
        catch (java.security.ProviderException e) {
            throw e;
        }
        catch (Exception e2) {
            // Any other failure is printed and rethrown as an unchecked
            // java.security.ProviderException that carries only the message. lastMessage stays
            // empty in this case.
            e2.printStackTrace();
            throw new java.security.ProviderException(e2.getMessage());
        }
    }
    
    public static String getLastMessage() {
        return CertificateKeyFacade.lastMessage;
    }
    
    /**
     * Providers are checked in the order ProviderManager returns them. The module serial number
     * must be non-null whenever a slot's library name matches, because startsWith is called on it.
     */
    public static ProviderSettings selectKeyFromProviders(final KeyCertInfo keyCertInfo, final PasswordContainer passwordContainer, final Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
        final ProviderSettings keyResult = new ProviderSettings();
        final Iterator iterator = ProviderManager.getInstance().getProviders().iterator();
        while (iterator.hasNext()) {
            final CryptoProvider provider = (CryptoProvider) iterator.next();
            Pkcs11Provider slot = null;
            // Only providers that both report themselves as hardware and are Pkcs11Provider
            // instances are considered.
            if (!provider.isHardware() || !(provider instanceof Pkcs11Provider)) {
                continue;
            }
            slot = (Pkcs11Provider)provider;
            {
                // Writes diagnostics for each candidate slot to standard output before matching.
                System.out.println(CertificateKeyFacade.constants[6] + keyCertInfo.getModuleSerialNumber());
                System.out.println(CertificateKeyFacade.constants[1] + slot.getLibraryName().toLowerCase());
                boolean matches = false;
                matches = slot.getLibraryName().toLowerCase().contains(CertificateKeyFacade.constants[5]);
                if (matches) {
                    // The first rule accepts either of two serial-number prefixes for this
                    // library.
                    matches = (keyCertInfo.getModuleSerialNumber().startsWith(CertificateKeyFacade.constants[2]) || keyCertInfo.getModuleSerialNumber().startsWith(CertificateKeyFacade.constants[3]));
                    if (matches) {
                        // The first slot that matches wins, and later providers are never
                        // examined.
                        return slot.generateKey(keyCertInfo, passwordContainer);
                    }
                }
                // Reached when the first library matched but the prefix did not, or when the
                // library did not match. The second rule is still tried on the same slot.
                matches = false;
                matches = slot.getLibraryName().toLowerCase().contains(CertificateKeyFacade.constants[4]);
                if (matches) {
                    matches = keyCertInfo.getModuleSerialNumber().startsWith(CertificateKeyFacade.constants[0]);
                    if (matches) {
                        return slot.generateKey(keyCertInfo, passwordContainer);
                    }
                    continue;
                }
                continue;
            }
        }
        // Fallback when no slot matched, including when there are no providers. Only the status is
        // set on the otherwise empty settings.
        keyResult.setStatus(2);
        return keyResult;
    }
    
    // Decodes the packed, XOR-masked string table (two parts, each entry prefixed by its length).
    static {
        // Seven slots in total, which must cover indices 0 to 6 used in selectKeyFromProviders.
        final String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = 4;
        int position = -1;
        int xorKey = 84;
        boolean secondPart = false;
        while (true) {
            ++position;
            final char[] chars = packed.substring(position, position + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            if (position < packedLength) {
                entryLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            entryLength = 8;
            position = -1;
            xorKey = 61;
            secondPart = true;
        }
        constants = decoded;
        // Runs after the table is built, so getLastMessage returns an empty string rather than
        // null before any import.
        CertificateKeyFacade.lastMessage = "";
    }
}
