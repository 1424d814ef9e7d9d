/*
 * Static helpers for key and certificate work on a KeyCertInfo: generating a key or a certificate
 * request through its private provider, importing certificates through a PKCS#12 file provider,
 * and choosing a hardware PKCS#11 provider to generate a key. execute stores the imported path in
 * a static field that getLastMessage returns afterward; the field is not synchronized, so
 * concurrent callers share and overwrite one value. selectProvider takes its console prefixes and
 * match strings from a seven-entry table that the static initializer builds with the same
 * chunk-and-XOR scheme as the exporter's tag table.
 */
package pl.com.galmelix.cert;


import java.io.IOException;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyOperations
{
    /**
     * selectProvider reads slots 6 and 0 as console prefixes, slots 2 and 5 as substrings to find
     * in the library name, and slots 4, 1 and 3 as module serial number prefixes.
     */
    private static final String[] textTable;

    static
    {
        String[] strings = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 8;
        int pos = -1;
        int key = 25;
        boolean lastBlock = false;
        for (; ; )
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            // each character is XORed with the block key and a seven-entry mask
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 80;
                        break;

                    case 1:
                        mask = 89;
                        break;

                    case 2:
                        mask = 34;
                        break;

                    case 3:
                        mask = 86;
                        break;

                    case 4:
                        mask = 27;
                        break;

                    case 5:
                        mask = 100;
                        break;

                    default:
                        mask = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            encoded = "";
            encodedLength = encoded.length();
            // The second pass starts with chunk length 5 and key 49, in place of 8 and 25 for the
            // first.
            chunkLength = 5;
            pos = -1;
            key = 49;
            lastBlock = true;
        }
        textTable = strings;
    }

    private static String lastMessage = "";

    /**
     * Wraps the handler in a new PasswordContainer and, depending on createRequest, calls either
     * generateKey or createCertRequest on the certificate's private provider, returning that
     * provider's result as is.
     */
    public static ProviderSettings generateOrRequest(KeyCertInfo certInfo,boolean createRequest, IPasswordHandler iPasswordHandler) throws PasswordException, ProviderException, CodedException {
        PasswordContainer pc = new PasswordContainer(iPasswordHandler);
        ProviderSettings result = null;

        if (!createRequest) {
            result = certInfo.getPrivateProvider().generateKey(certInfo, pc);
        }
        else {
            result = certInfo.getPrivateProvider().createCertRequest(certInfo, pc);
        }

        return result;
    }

    public static int execute(KeyCertInfo certInfo, PasswordContainer passContainer) throws PasswordException {
        // Cleared first, so after any failed import getLastMessage returns an empty string.
        lastMessage = "";
        try {
            Pkcs12FileProvider pkcs12 = new Pkcs12FileProvider();
            int imported = pkcs12.importCertificates(certInfo, passContainer);
            // The imported path is read before close, while the provider is still open.
            lastMessage = pkcs12.getImportedPath();
            pkcs12.close();
            return imported;
        } catch (PasswordException pe) {
            throw pe;
        } catch (java.security.ProviderException pe) {
            throw pe;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.security.ProviderException(e.getMessage());
        }

    }

    public static String getLastMessage() {
        return lastMessage;
    }

    /**
     * Goes through the registered providers in the order ProviderManager returns them and returns
     * the generateKey result of the first PKCS#11 hardware provider that matches; if none matches,
     * it returns new settings with status 2.
     */
    public static ProviderSettings selectProvider(KeyCertInfo certInfo, PasswordContainer pc, Settings settings)
            throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
        ProviderSettings kr = new ProviderSettings();

        boolean res = EngineCodeException.isEnabled();
        for (CryptoProvider cryptoProvider : ProviderManager.getInstance().getProviders()) {
            if (res) {
                return kr;
            }
            // Only providers that are both hardware and Pkcs11Provider are considered; all others
            // are skipped.
            if (cryptoProvider.isHardware() && !res && cryptoProvider instanceof Pkcs11Provider) {
                Pkcs11Provider pkcs11 = (Pkcs11Provider) cryptoProvider;
                System.out.println(textTable[6] + certInfo.getModuleSerialNumber());
                System.out.println(textTable[0] + pkcs11.getLibraryName().toLowerCase());
                // Two rules allow a match: the library name contains slot 2 and the serial starts
                // with slot 4 or slot 1, or the name contains slot 5 and the serial starts with
                // slot 3. Because the name is lowercased first, a table entry with uppercase
                // letters can never match it. A null module serial number would throw here.
                if (pkcs11.getLibraryName().toLowerCase().contains(textTable[2])) {
                    if (certInfo.getModuleSerialNumber().startsWith(textTable[4])
                            || certInfo.getModuleSerialNumber().startsWith(textTable[1])) {
                        return pkcs11.generateKey(certInfo, pc);
                    }
                }
                if (pkcs11.getLibraryName().toLowerCase().contains(textTable[5])
                        && certInfo.getModuleSerialNumber().startsWith(textTable[3]))
                    return pkcs11.generateKey(certInfo, pc);
            }
            else {
                if (res) {
                    break;
                }
            }
        }
        // Reached only after no provider matched; the early return on the flag skips this line and
        // leaves the status unset.
        kr.setStatus(2);
        return kr;
    }
}
