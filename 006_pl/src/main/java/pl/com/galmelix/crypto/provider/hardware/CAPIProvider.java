/*
 * Implements the crypto provider on the Windows certificate store, using legacy CryptoAPI calls
 * for most keys and CNG key storage calls when a certificate's key spec is 0. getKeyCertList walks
 * a system store, parses each certificate's key provider property into the structure defined
 * alongside, checks that the key can be reached and keeps the entries that pass size and algorithm
 * filters. signData finds the certificate again by subject and issuer, reopens its key the same
 * way, calls logIn for a PIN unless the implementation type is 2 or 11, and signs a
 * caller-supplied hash. All names and messages come from a static string table.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.cert.issue.PasswordHandler;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequest;

public class CAPIProvider implements CryptoProvider {

    /**
     * Native libraries loaded by the constructor and reached through getFunction lookups; ncrypt32
     * serves the key-spec-0 path, crypt32 the certificate property and key lookups, advapi32 the
     * key fetch in signData.
     */
    NativeLibrary crypt32;
    NativeLibrary ncrypt32;
    NativeLibrary advapi32;

    private static String name;

    /**
     * Cleared by open; getKeyCertList builds and returns a separate local list rather than filling
     * this one.
     */
    protected ArrayList<KeyCertInfo> keyCertList;
    public static NativeLibrary bcrypt;

    /**
     * Text table filled once by the static block; every library, store and function name and every
     * message in this class is looked up here by index.
     */
    private static final String[] strings;

    static {
        // The string table is stored XOR-encoded in two parts; each chunk is followed by the length of the next one.
        String[] decoded = new String[67];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 8;
        int key = 120;
        // Starts at -1 because each pass increments index before reading its chunk.
        int index = -1;
        boolean lastPart = false;
        while (true) {
            index++;
            // The array has room for 67 entries, so more chunks than that would throw
            // ArrayIndexOutOfBoundsException.
            decoded[count++] = decode(data.substring(index, index + chunkLength), key);
            index += chunkLength;
            if (index < length) {
                chunkLength = data.charAt(index);
            } else if (!lastPart) {
                data = "";
                length = data.length();
                chunkLength = 25;
                key = 83;
                index = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
        name = strings[64];
        bcrypt = null;
    }

    /**
     * XORs each character with key XOR a mask that cycles through seven fixed values by position,
     * so position 7 reuses the mask of position 0; the result is interned so equal table entries
     * share one String.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 69;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public CAPIProvider() {
        // NativeLibrary.getInstance throws UnsatisfiedLinkError when a library cannot be loaded,
        // so construction fails if any of the three is absent.
        crypt32 = NativeLibrary.getInstance(strings[8]);
        ncrypt32 = NativeLibrary.getInstance(strings[40]);
        advapi32 = NativeLibrary.getInstance(strings[57]);
        keyCertList = new ArrayList<>();
    }

    public static String getName() {
        return name;
    }

    /*
     * Reverses a byte array
     */
    public static byte[] reverseByteArray(byte[] input) {
        // Builds a new array and leaves input untouched; for example {1, 2, 3} becomes {3, 2, 1},
        // and a null input throws NullPointerException.
        byte[] reversed = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            reversed[i] = input[input.length - 1 - i];
        }
        return reversed;
    }

    @Override
    public void close() throws ProviderException {
    }

    @Override
    public void open() throws ProviderException, IOException {
        // Only resets the cached list; no native handle is opened here, and close likewise does
        // nothing.
        keyCertList.clear();
    }


    /**
     * Enumerates the certificates of the system store and builds KeyCertInfo entries for those with a usable key.
     *
     * @return list a number of {@link KeyCertInfo} elements
     */
    @Override
    public List<KeyCertInfo> getKeyCertList() throws ProviderException {
        List<KeyCertInfo> list = new ArrayList<>();
        WinCrypt.CERT_CONTEXT.ByReference ctxRef = null;
        // The store handle stays open for the whole enumeration and is closed only after the loop.
        WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[14]);
        // Passing the previous context back in moves to the next certificate; the loop ends when
        // the enumeration returns null.
        while ((ctxRef = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, ctxRef)) != null) {
            KeyCertInfo kci = new KeyCertInfo();
            // Certificates without extensions are skipped; a parse failure is printed, but the
            // certificate still goes on to the key checks.
            if (ctxRef.pCertInfo.cExtension > 0) {
                try {
                    kci.setCert(ctxRef.pbCertEncoded.getByteArray(0, ctxRef.cbCertEncoded));
                    System.out.println(strings[35] + kci.getExtendedSubject() + strings[23] + kci.getExtendedIssuer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                continue;
            }

            IntByReference pcbData = new IntByReference(0);
            Function propertyFunction = crypt32.getFunction(strings[27]);
            // Two-call pattern: the first call with a null buffer only reports the size of
            // property 2 in pcbData, and the second fills a buffer of that size, which is then
            // parsed as the key provider info structure.
            Long aResult = (Long) propertyFunction.invokeLong(new Object[]{ctxRef, 2, Pointer.NULL, pcbData});
            if (aResult > 0) {
                Memory pvData = new Memory(pcbData.getValue());
                aResult = (Long) propertyFunction.invokeLong(new Object[]{ctxRef, 2, pvData, pcbData});
                CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference crypt_key_prov_info = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(pvData);
                // Labelled block so the key-spec-0 branch can leave with break K and skip the
                // CryptoAPI steps below.
                K:
                if (aResult > 0) {
                    PointerByReference hProv = new PointerByReference();
                    // With key spec 0 the key is reached through the CNG functions, and the entry
                    // is kept only if both the provider and the named key open with a positive
                    // result; no size or algorithm filter applies on this branch.
                    if (crypt_key_prov_info.dwKeySpec == 0) {
                        Function providerFunction = ncrypt32.getFunction(strings[22]);
                        hProv = new PointerByReference();
                        aResult = (Long) providerFunction.invokeLong(new Object[]{hProv, crypt_key_prov_info.pwszProvName, 0});
                        if (aResult > 0) {
                            PointerByReference keyHandle = new PointerByReference();
                            Function openKeyFunction = ncrypt32.getFunction(strings[44]);
                            aResult = (Long) openKeyFunction.invokeLong(new Object[]{hProv, keyHandle, crypt_key_prov_info.pwszContainerName, 0, 0});
                            if (aResult > 0) {
                                kci.setCapiProviderName(crypt_key_prov_info.pwszProvName);
                                kci.setCapiContainerName(crypt_key_prov_info.pwszContainerName);
                                kci.setCapiProviderType(crypt_key_prov_info.dwProvType);
                                kci.setCapiKeySpec(crypt_key_prov_info.dwKeySpec);
                                kci.setPrivateProvider(this);
                                kci.setCertOrigin(strings[41]);
                                list.add(kci);
                            }
                        }
                        break K;
                    }

                    // Acquires a CryptoAPI context for the container named in the property; if
                    // this fails, the certificate is dropped without a message.
                    boolean acquired = RSAdvapi32.INSTANCE.CryptAcquireContextA(
                    hProv, crypt_key_prov_info.pwszContainerName, crypt_key_prov_info.pwszProvName, crypt_key_prov_info.dwProvType, 64);
                    if (acquired) {
                        int isProtectedHandle = 0;
                        IntByReference pcbData2 = new IntByReference(0);
                        // Size query and then read of provider parameter 3; its first byte becomes
                        // the implementation type recorded on the entry, and it stays 0 when
                        // either call fails. signData skips logIn for types 2 and 11.
                        boolean cryptGetProvParamResult = RSAdvapi32.INSTANCE.CryptGetProvParam(hProv.getValue(), 3, (byte[]) null, pcbData2, 0);
                        if (cryptGetProvParamResult) {
                            byte[] pbData = new byte[pcbData2.getValue()];
                            cryptGetProvParamResult = RSAdvapi32.INSTANCE.CryptGetProvParam(hProv.getValue(), 3, pbData, pcbData2, 0);
                            if (cryptGetProvParamResult) {
                                isProtectedHandle = pbData[0];
                            }
                        }
                        Function keyFunction = crypt32.getFunction(strings[15]);
                        IntByReference pcbData3 = new IntByReference(0);
                        WinDef.BOOLByReference pfResult = new WinDef.BOOLByReference();
                        // The certificate's key is looked up through the acquired context, and the
                        // entry is filled in only on a positive result; pfResult is read but
                        // changes nothing.
                        aResult = (Long) keyFunction.invokeLong(new Object[]{ctxRef, 0, Pointer.NULL, hProv, pcbData3, pfResult});
                        if (aResult > 0) {
                            if (pfResult.getValue().booleanValue()) {
                            }
                            kci.setCapiProviderName(crypt_key_prov_info.pwszProvName);
                            kci.setCapiContainerName(crypt_key_prov_info.pwszContainerName);
                            kci.setCapiProviderType(crypt_key_prov_info.dwProvType);
                            kci.setCapiKeySpec(crypt_key_prov_info.dwKeySpec);
                            kci.setPrivateProvider(this);
                            kci.setCapiImpType(isProtectedHandle);
                            kci.setCertOrigin(strings[34]);
                            try {
                                // 0xffffffff is -1 as an int, so that key spec is excluded.
                                // Otherwise only certificates with issuer and subject present, a
                                // key over 1024 bits and an algorithm name containing table entry
                                // 62 are kept; for example a 1024-bit key is logged and rejected,
                                // while a 2048-bit one can pass. Any exception here drops the
                                // entry silently.
                                if (crypt_key_prov_info.dwKeySpec != 0xffffffff) {
                                    System.out.println(strings[10] + kci.getExtendedSubject());
                                    if (kci.getIssuerName().getValue() != null && kci.getSubjectName().getValue() != null
                                            && kci.getKeySize() > 1024 && kci.getKeyAlgorithm().contains(strings[62])) {
                                        list.add(kci);
                                    } else {
                                        System.out.println(strings[55] + kci.getExtendedIssuer() + strings[21] + kci.getExtendedSubject() + strings[3] + kci.getKeySize() + " " + kci.getKeyAlgorithm());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Releases the context for every certificate that got this far, whether or
                        // not the key lookup or the filters succeeded.
                        boolean cryptReleaseContext = RSAdvapi32.INSTANCE.CryptReleaseContext(hProv.getValue(), 0);
                    }
                }
            }
        }
        boolean certCloseStore = RSCrypt32.INSTANCE.CertCloseStore(store, 0);
        return list;
    }

    /**
     * Static variant with no key checks: returns every certificate from the named system store
     * that has at least one extension and parses, and logs the last native error in hex if closing
     * the store fails.
     */
    public static List<KeyCertInfo> getCertsFromStore(String certStore) {
        List<KeyCertInfo> list = new ArrayList<>();
        WinCrypt.CERT_CONTEXT.ByReference ctxRef = null;
        WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, certStore);
        while ((ctxRef = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, ctxRef)) != null) {
            KeyCertInfo kci = new KeyCertInfo();
            if (ctxRef.pCertInfo.cExtension > 0) {
                try {
                    kci.setCert(ctxRef.pbCertEncoded.getByteArray(0, ctxRef.cbCertEncoded));
                    list.add(kci);
                } catch (Exception e) {
                }
            }
        }
        boolean certCloseStore = RSCrypt32.INSTANCE.CertCloseStore(store, 0);
        if (!certCloseStore) {
            System.out.println(strings[45] + Integer.toHexString(Native.getLastError()));
        }
        return list;
    }

    /**
     * Translates a native error code; codes without a known translation are returned as hex.
     */
    public static String translateError(Long error) {
        // Compares the hex form case-insensitively; for example 0x8010006BL becomes "8010006b".
        // Unmatched codes come back as that hex string, and a null argument throws
        // NullPointerException on unboxing.
        String err = Long.toHexString(error);
        if (err.equalsIgnoreCase(strings[33])) return strings[17];
        if (err.equalsIgnoreCase(strings[13])) return strings[63];
        if (err.equalsIgnoreCase(strings[6])) return strings[31];
        if (err.equalsIgnoreCase(strings[12])) return strings[32];
        if (err.equalsIgnoreCase(strings[60])) return strings[7];
        if (err.equalsIgnoreCase(strings[0])) return strings[11];
        if (err.equalsIgnoreCase(strings[54])) return strings[18];
        if (err.equalsIgnoreCase(strings[25])) return strings[58];
        return err;
    }

    /**
     * Signs a provided hash.
     *
     * @param hash      The data to be signed.
     * @param algorithm The digest algorithm to use.
     * @param kci       The certificate whose key signs.
     * @param pc        Source of the password for the key.
     * @return The signature, or null if the key storage provider cannot be opened.
     * @throws ProviderException
     */
    @Override
    public byte[] signData(byte[] hash, SupportedDigestAlgorithm algorithm, KeyCertInfo kci, PasswordContainer pc) throws ProviderException, PasswordException, KeyGenerationException {
        WinCrypt.CERT_CONTEXT.ByReference ctxRef = null;
        PointerByReference hProv = new PointerByReference();

        // The handle held in kci is not reused; the store is enumerated again to find a
        // certificate whose extended subject and issuer both match case-insensitively.
        WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[24]);
        while ((ctxRef = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, ctxRef)) != null) {
            KeyCertInfo kci2 = new KeyCertInfo();
            if (ctxRef.pCertInfo.cExtension > 0) {
                try {
                    kci2.setCert(ctxRef.pbCertEncoded.getByteArray(0, ctxRef.cbCertEncoded));
                    if (kci2.getExtendedSubject().equalsIgnoreCase(kci.getExtendedSubject())) {
                        if (kci2.getExtendedIssuer().equalsIgnoreCase(kci.getExtendedIssuer())) {
                            // Breaking here leaves ctxRef on the matching certificate for the key
                            // lookup below; if nothing matches, the loop ends with ctxRef null.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // CNG path, where success means a result of exactly 0. A provider that will not open
        // returns null; a key that will not open, or a failed signing call, is printed and control
        // falls through to the CryptoAPI steps below.
        if (kci.getCapiKeySpec() == 0) {
            Function providerFunction = ncrypt32.getFunction(strings[52]);
            hProv = new PointerByReference();
            Long nCryptResult = (Long) providerFunction.invokeLong(new Object[]{hProv, new WString(kci.getCapiProviderName()), 0});
            if (nCryptResult == 0) {
                PointerByReference keyHandle = new PointerByReference();
                Function openKeyFunction = ncrypt32.getFunction(strings[61]);
                nCryptResult = (Long) openKeyFunction.invokeLong(new Object[]{hProv.getValue(), keyHandle, new WString(kci.getCapiContainerName()), 0, 0});
                if (nCryptResult == 0) {
                    // Implementation types 2 and 11 skip PIN entry; any other value, including 0,
                    // calls logIn before signing.
                    if (kci.getCapiImpType() != 2 && kci.getCapiImpType() != 11) {
                        logIn(keyHandle, kci, pc);
                    }
                    Function signFunction = ncrypt32.getFunction(strings[20]);
                    IntByReference pcbResult = new IntByReference();
                    // The first call with a null output buffer only reports the signature size in
                    // pcbResult; the second fills a buffer of that size with flag 0x80, and the
                    // array returned is cut to the length reported by that second call.
                    nCryptResult = (Long) signFunction.invokeLong(new Object[]{keyHandle.getValue(), Pointer.NULL, hash, hash.length, Pointer.NULL, 0, pcbResult, 0});
                    if (nCryptResult == 0) {
                        Pointer pSignatureBuffers = new Memory(pcbResult.getValue());
                        IntByReference pcbResult2 = new IntByReference();
                        nCryptResult = (Long) signFunction.invokeLong(new Object[]{keyHandle.getValue(), Pointer.NULL, hash, hash.length, pSignatureBuffers, (int) 0x00000080, pcbResult2, 0});
                        if (nCryptResult == 0) {
                            return pSignatureBuffers.getByteArray(0, pcbResult2.getValue());
                        } else System.err.println(strings[42] + translateError(nCryptResult));
                    } else System.err.println(strings[16] + translateError(nCryptResult));
                }
            } else {
                System.err.println(strings[38] + translateError(nCryptResult));
                return null;
            }
        }

        boolean pfResultValue = false;
        // CryptoAPI path: the matched certificate's key lookup fills hProv, and a non-positive
        // result throws with the last native error in hex.
        Function keyFunction = crypt32.getFunction(strings[9]);
        IntByReference pcbData3 = new IntByReference(0);
        WinDef.BOOLByReference pfResult = new WinDef.BOOLByReference();
        Long aResult = (Long) keyFunction.invokeLong(new Object[]{ctxRef, 0, Pointer.NULL, hProv, pcbData3, pfResult});
        if (aResult > 0) {
            pfResultValue = pfResult.getValue().booleanValue();
        } else {
            throw new ProviderException(strings[56] + Integer.toHexString(Native.getLastError()));
        }
        PointerByReference hKey = new PointerByReference();
        // A positive result means the key for kci's key spec was placed in hKey; otherwise control
        // drops to the final throw.
        boolean keyResult = advapi32.getFunction(strings[51]).invokeLong(new Object[]{hProv.getValue(), kci.getCapiKeySpec(), hKey}) > 0;
        if (keyResult) {
            // CALG_* algorithm identifiers
            WinDef.DWORD newDWORDAlgorithm = new WinDef.DWORD(32772L);
            // Any algorithm other than the three SHA-2 variants keeps the default id 32772; for
            // example SHA384 selects 32781.
            if (algorithm == SupportedDigestAlgorithm.SHA256) {
                newDWORDAlgorithm = new WinDef.DWORD(32780L);
            } else if (algorithm == SupportedDigestAlgorithm.SHA384) {
                newDWORDAlgorithm = new WinDef.DWORD(32781L);
            } else if (algorithm == SupportedDigestAlgorithm.SHA512) {
                newDWORDAlgorithm = new WinDef.DWORD(32782L);
            }
            PointerByReference pHash = new PointerByReference();
            boolean cryptCreateHashResult;
            // When the provider name contains table entry 66, hProv is replaced by a fresh context
            // on provider entry 50 with type 24 for the same container, and a failure throws.
            if (kci.getCapiProviderName().contains(strings[66])) {
                cryptCreateHashResult = RSAdvapi32.INSTANCE.CryptAcquireContextA(
                hProv, kci.getCapiContainerName(), strings[50], 24, 64);
                if (!cryptCreateHashResult) {
                    throw new ProviderException(strings[47] + Integer.toHexString(Native.getLastError()));
                }
            }

            if (kci.getCapiImpType() != 2 && kci.getCapiImpType() != 11) {
                logIn(hProv, kci, pc);
            }
            // The hash object is created with the chosen id, then given the caller's bytes through
            // parameter 2, so the bytes are set on the object rather than hashed here.
            cryptCreateHashResult = RSAdvapi32.INSTANCE.CryptCreateHash(hProv.getValue(), newDWORDAlgorithm, 0, 0, pHash);
            if (cryptCreateHashResult) {
                WinDef.DWORD pDWORDVal = new WinDef.DWORD(2L);
                boolean cryptSetHashParamResult = RSAdvapi32.INSTANCE.CryptSetHashParam(pHash.getValue(), pDWORDVal, hash, 0);
                if (cryptSetHashParamResult) {
                    IntByReference pdwSigLength = new IntByReference(0);
                    // Size query with a null buffer, then the real signing call into a buffer of
                    // the reported size.
                    cryptSetHashParamResult = RSAdvapi32.INSTANCE.CryptSignHashA(pHash.getValue(), kci.getCapiKeySpec(), null, 0, null, pdwSigLength);
                    if (cryptSetHashParamResult) {
                        byte[] buffer = new byte[pdwSigLength.getValue()];
                        cryptSetHashParamResult = RSAdvapi32.INSTANCE.CryptSignHashA(pHash.getValue(), kci.getCapiKeySpec(), null, 0, buffer, pdwSigLength);
                        if (cryptSetHashParamResult) {
                            // The context is released only on this success path; every failing
                            // step throws with the last native error in hex.
                            cryptSetHashParamResult = RSAdvapi32.INSTANCE.CryptReleaseContext(hProv.getValue(), 0);
                            // CryptSignHash writes the signature least-significant byte first, so
                            // it is reversed into big-endian order before being returned.
                            return reverseByteArray(buffer);
                        } else {
                            throw new ProviderException(strings[2] + Integer.toHexString(Native.getLastError()));
                        }
                    } else {
                        throw new ProviderException(strings[39] + Integer.toHexString(Native.getLastError()));
                    }
                } else {
                    throw new ProviderException(strings[26] + Integer.toHexString(Native.getLastError()));
                }
            } else {
                throw new ProviderException(strings[5] + Integer.toHexString(Native.getLastError()));
            }
        }
        throw new ProviderException(strings[19] + Integer.toHexString(Native.getLastError()));

    }

    /*
        Passes the password from the container to the given handle, asking again while the card rejects it
     */
    boolean logIn(PointerByReference p, KeyCertInfo kci, PasswordContainer pc) throws ProviderException, PasswordException {
        // Passed to getPassword as false on the first request and true after any rejected PIN.
        boolean isCheck = false;
        while (true) {
            char[] pinData = pc.getPassword(kci, isCheck);
            // The chars are encoded with the platform default charset; an empty result skips every
            // native call, and the loop asks again with isCheck unchanged.
            byte[] pinDatab = new String(pinData).getBytes();
            if (pinDatab.length > 0) {
                Memory mPinDatab = new Memory(pinDatab.length);
                mPinDatab.write(0, pinDatab, 0, pinDatab.length);
                // Parameter 0x21 is used when the key spec is 2 and 0x20 otherwise; only the
                // CryptoAPI branch uses it.
                int nCrypt = 0x00000020;
                if (kci.getCapiKeySpec() == 2) {
                    nCrypt = 0x00000021;
                }
                if (kci.getCapiKeySpec() != 0) {
                    boolean CryptSetProvParamResult = RSAdvapi32.INSTANCE.CryptSetProvParam(p.getValue(), nCrypt, mPinDatab, 0);
                    if (CryptSetProvParamResult) {
                        return true;
                    } else if (Native.getLastError() == 0x8010006B) {
                        pc.clearPassword(kci);
                        isCheck = true;
                    } else {
                        System.out.println(strings[65] + Integer.toHexString(Native.getLastError()));
                        throw new ProviderException(strings[1] + Integer.toHexString(Native.getLastError()));
                    }
                } else {
                    // With key spec 0 the PIN is set on the CNG key handle as property table entry
                    // 46, passing the char array and its length in chars rather than bytes.
                    long aResult = (long) ncrypt32.getFunction(strings[53]).invokeLong(new Object[]{p.getValue(), new WString(strings[46]), pinData, pinData.length, 0});
                    if (aResult == 0) {
                        return true;
                    } else if (Native.getLastError() == 0x8010006B || Native.getLastError() == 0x00000000) {
                        pc.clearPassword(kci);
                        isCheck = true;
                    } else {
                        System.out.println(strings[36] + Integer.toHexString(Native.getLastError()));
                        throw new ProviderException(strings[59] + Integer.toHexString(Native.getLastError()));
                    }
                }
            }
        }
    }

    @Override
    public byte[] generateKey(KeyCertInfo kci,
                              PasswordContainer pc)
            throws ProviderException, PasswordException {
        // Not supported by this provider: always throws, as do createCertRequest and decryptKey.
        throw new ProviderException(strings[4]);
    }

    @Override
    public byte[] createCertRequest(KeyCertInfo kci,
                                    PasswordContainer pc)
            throws ProviderException, PasswordException, KeyGenerationException {
        throw new ProviderException(strings[43]);
    }

    @Override
    public boolean isHardware() {
        // Reported as a software provider; isCardInReader always answers true, and checkDevice
        // returns a new empty request.
        return false;
    }

    @Override
    public boolean isCardInReader() throws ProviderException, IOException {
        return true;
    }

    @Override
    public TokenRequest checkDevice() {
        return new TokenRequest();
    }

    @Override
    public byte[] decryptKey(byte[] EncryptedKey, KeyCertInfo kci, PasswordContainer pc) throws ProviderException, PasswordException {
        throw new ProviderException(strings[4]);
    }

    @Override
    public String getLibraryName() {
        return strings[28];
    }

    @Override
    public boolean hasPrivateKey(KeyCertInfo kci) {
        // Returns true for any kci without checking that the key exists.
        return true;
    }

    public static void main(String[] args) throws Exception {
        byte[] control = {};
        // Manual run: hashes an empty message, lists the usable certificates and signs with the
        // first whose issuer text contains table entry 48, using the password from entry 29, then
        // stops.
        byte[] csc = new PublicProvider().hashMessage(control, SupportedDigestAlgorithm.SHA512);

        CAPIProvider p = new CAPIProvider();
        p.open();
        for (KeyCertInfo kci : p.getKeyCertList()) {
            System.out.println(strings[30] + kci.getSubjectName().getText());
            if (kci.getIssuerName().getText().contains(strings[48])) {
                System.out.println(strings[49] + kci.getCommonName() + strings[37] + kci.getExtendedIssuer());
                byte[] cms2 = p.signData(csc, SupportedDigestAlgorithm.SHA256, kci, new PasswordContainer(new PasswordHandler(strings[29].toCharArray())));
                break;
            }
        }
    }
}
