/*
 * Provides static helpers around the crypto providers. runProviderTask imports certificates
 * through a PKCS#12 file provider and stores the resulting path in lastResult, which getLastResult
 * returns. createKeyOrRequest delegates to the info's private provider to generate either a key or
 * a certificate request. selectProviderKey walks the providers registered with ProviderManager and
 * generates the key on the first hardware provider whose library name and module serial prefix
 * match one of two pairs from STRINGS. lastResult is shared static state with no synchronisation.
 */
package pl.com.galmelix.crl;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class ProviderSelector {
    
    /**
     * Set to the path from the latest runProviderTask call. It is cleared at the start of each
     * call, so a failed call leaves it empty.
     */
    private static String lastResult = "";
    private static final String[] STRINGS;

    /**
     * Returns whatever importCertificates returns. PasswordException and
     * java.security.ProviderException pass through unchanged, and any other exception is printed
     * and rewrapped.
     */
    public static int runProviderTask(KeyCertInfo info, PasswordContainer password) throws PasswordException {
        lastResult = "";
        try {
            Pkcs12FileProvider provider = new Pkcs12FileProvider();
            int result = provider.importCertificates(info, password);
            // The path is read before close, while the provider is still open.
            lastResult = provider.getImportedPath();
            provider.close();
            return result;
        } catch (PasswordException e) {
            throw e;
        } catch (java.security.ProviderException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is carried into the new exception, and the stack trace goes to
            // stderr here.
            throw new java.security.ProviderException(e.getMessage());
        }
    }

    /**
     * This is one static field, so its value may come from another thread's most recent call.
     */
    public static String getLastResult() {
        return lastResult;
    }

    public static ProviderSettings createKeyOrRequest(KeyCertInfo info, boolean isRequest, IPasswordHandler handler) throws PasswordException, ProviderException, CodedException {
        // The handler is wrapped so the provider can ask it for the password.
        PasswordContainer password = new PasswordContainer(handler);
        ProviderSettings result = null;
        // When isRequest is false, a key is generated; when it is true, a certificate request is
        // created. Both use the same private provider.
        if (!isRequest) {
            result = info.getPrivateProvider().generateKey(info, password);
        } else {
            result = info.getPrivateProvider().createCertRequest(info, password);
        }
        return result;
    }

    public static ProviderSettings selectProviderKey(KeyCertInfo info, PasswordContainer password, Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {
        // If mode is zero, this is returned untouched. Otherwise it is returned with status 2 when
        // no provider matches.
        ProviderSettings result = new ProviderSettings();
        // A zero mode returns on the first provider. With no providers registered, the loop never
        // runs and status 2 is returned.
        int mode = EngineCodeException.getMode();
        ProviderManager manager = ProviderManager.getInstance();
        Iterator it = manager.getProviders().iterator();
        while (it.hasNext()) {
            CryptoProvider provider = (CryptoProvider) it.next();
            if (mode == 0) {
                return result;
            }
            // Both checks must pass before the cast. A hardware provider of another class is
            // skipped.
            if (provider.isHardware() && provider instanceof HardwareProvider) {
                HardwareProvider hardwareProvider = (HardwareProvider) provider;
                {
                    // The serial and library name are printed to stdout on every hardware provider
                    // visited.
                    System.out.println(STRINGS[1] + info.getModuleSerialNumber());
                    System.out.println(STRINGS[2] + hardwareProvider.getLibraryName().toLowerCase());
                    // The library name is lowercased, so that part of the match ignores case. The
                    // serial prefix check is case-sensitive.
                    boolean matchesFirstLibrary = hardwareProvider.getLibraryName().toLowerCase().contains(STRINGS[0]);
                    // The first pair uses entries 0 and 4, and the second uses 5 and 3. The first
                    // provider that matches wins, and later providers are not examined.
                    if (matchesFirstLibrary && info.getModuleSerialNumber().startsWith(STRINGS[4])) {
                        return hardwareProvider.generateKey(info, password);
                    } else {
                        boolean matchesSecondLibrary = hardwareProvider.getLibraryName().toLowerCase().contains(STRINGS[5]);
                        if (matchesSecondLibrary && info.getModuleSerialNumber().startsWith(STRINGS[3])) {
                            return hardwareProvider.generateKey(info, password);
                        }
                    }
                }
            }
        }
        // Status 2 marks that no hardware provider matched.
        result.setStatus(2);
        return result;
    }

    // Decodes the string table used by this class.
    static {
        // Six slots, filled in order over the two passes.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 8;
        int pos = -1;
        int xorKey = 82;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // Each chunk is cut at pos, and its characters are transformed in place.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                // The key varies with index modulo 7. For index 0 with xorKey 82, this gives 82 ^
                // 4 = 86.
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // If more data remains, the character at pos gives the length of the next chunk.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second source. lastBlock makes its exhaustion end the loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = 4;
            pos = -1;
            xorKey = 127;
            lastBlock = true;
        }
        STRINGS = decoded;
        // This runs after the field initializer and leaves lastResult empty when the class is
        // first used.
        lastResult = "";
    }
}
