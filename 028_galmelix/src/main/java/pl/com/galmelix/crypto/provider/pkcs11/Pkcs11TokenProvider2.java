/*
 * Implements a PKCS#11 token provider that finds certificates on all token-bearing slots, keeps
 * one open session per certificate, and logs each session in on demand with a PIN that it caches
 * per certificate ID. scanSlots must run first: it connects and initializes the module, fills
 * keyCertInfos through short-lived per-slot sessions, and then opens the lasting per-certificate
 * sessions. sign calls login, which asks for a PIN, reuses or refreshes the cached one and locates
 * the signature key, before signing with RSA PKCS#1. logout and closeModule clear cached PINs and
 * release sessions; closeModule also finalizes the module.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * PKCS11 token provider that keeps one session per found certificate
 * and caches the PIN used to log in for each certificate.
 */

public class Pkcs11TokenProvider2 extends Pkcs11TokenProvider {

    /**
     * Module path held by this subclass, assigned once by the static initializer at class load and
     * exposed through getModulePath2.
     */
    private static String modulePath2;

    /**
     * Text for the error and console messages used in scanSlots, built at class load by passing
     * each literal through toXorChars and then xorDecode.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        Pkcs11TokenProvider2.modulePath2 = xorDecode(
                toXorChars(
                        ""));
    }


    public static String getModulePath2() {
        return Pkcs11TokenProvider2.modulePath2;
    }

    private long[] slotIds = null;
    /**
     * Maps a certificate ID to the PIN last used to log its session in; a null value means that
     * session must be logged in again before use.
     */
    private HashMap<byte[], char[]> pinCache;

    @Override
    public void scanSlots() throws ProviderException, IOException {
        try {
            // Both collections are replaced on every scan, so a rescan after finalization starts
            // with no stale certificates or cached PINs.
            keyCertInfos = new ArrayList<KeyCertInfo>();
            pinCache = new HashMap<byte[], char[]>();

            // The module is connected and initialized only when none is held yet; otherwise the
            // existing connection is reused.
            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector
                        .connectToPKCS11Module(
                                modulePath);
                pkcs11.C_Initialize(null);
            }

            // get the list of all slot IDs with tokens
            slotIds = pkcs11.C_GetSlotList(true);
            // check if there is any slot with token present
            if (slotIds.length == 0)
                throw new ProviderException(messages[1]);

            // for each slot in the list
            for (int i = 0; i < slotIds.length; i++) {
                // open a session on the slot
                long session = pkcs11.C_OpenSession(
                        slotIds[i],
                        PKCS11Constants.CKF_SERIAL_SESSION,
                        null,
                        null);
                // add found certificates to the list
                loadCertificates(session, slotIds[i]);
                // close session
                pkcs11.C_CloseSession(session);
            }
            // open read-only session for each found certificate
            for (int i = 0; i < keyCertInfos.size(); i++) {
                // Each certificate gets its own session on the slot recorded by loadCertificates,
                // so later login and sign calls can work on one certificate without touching
                // another.
                KeyCertInfo key = (KeyCertInfo) keyCertInfos.get(i);
                key.setSession(
                        pkcs11.C_OpenSession(
                                key.getSlotID(),
                                PKCS11Constants.CKF_SERIAL_SESSION,
                                null,
                                null));
            }
        } catch (PKCS11Exception ex) {
            if (ex.getErrorCode() == 401L) {
                // CKR_CRYPTOKI_ALREADY_INITIALIZED
                if (pkcs11 != null) {
                    // finalize the module and scan again
                    try {
                        // Finalizing and nulling pkcs11 makes the recursive scanSlots call
                        // reconnect and initialize from scratch; a failure during that recovery is
                        // wrapped and thrown.
                        pkcs11.C_Finalize(null);
                        pkcs11 = null;
                        this.scanSlots();
                        return;
                    } catch (PKCS11Exception ex1) {
                        throw new ProviderException(ex1);
                    }
                }

            }
            // Any other PKCS#11 error, or a 401 arriving while no module is held, ends the scan
            // with a wrapped exception.
            throw new ProviderException(ex);
        } catch (UnsatisfiedLinkError ex) {
            // The link error is rethrown only when the uppercased value of the system property
            // named by messages[3] starts with messages[4]; in every other case it is printed and
            // the scan returns with no sessions.
            if (System.getProperty(messages[3]).toUpperCase().startsWith(messages[4]))
                throw ex;
            System.out.println(new StringBuilder(messages[2]).append(System.getProperty(messages[3])).append(messages[0]).append(ex.getMessage()));
        }
    }

    /**
     * Synchronized so that two threads cannot interleave C_SignInit and C_Sign on a shared
     * session.
     */
    @Override
    public synchronized byte[] sign(byte[] dataToSign,
                                    KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
        if (pkcs11 != null) {
            try {
                CK_MECHANISM mechanism = new CK_MECHANISM();
                mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
                mechanism.pParameter = null;

                // login returns at once when the PIN it obtains matches the cached one, so calling
                // it before each signature is cheap once the session is logged in.
                login(keyCertInfo); // login on the fly whenever needed

                pkcs11.C_SignInit(keyCertInfo.getSession(), mechanism, keyCertInfo.getSignatureKey());

                byte[] signature = pkcs11.C_Sign(keyCertInfo.getSession(), dataToSign);
                return signature;
            } catch (PKCS11Exception ex) {
                try {
                    // On a failed sign, the code logs in again and retries through a recursive
                    // call; if the retry also throws, the session is logged out and the first
                    // PKCS#11 error is reported.
                    login(keyCertInfo); // if needed, login on the fly
                    return this.sign(dataToSign, keyCertInfo);
                } catch (Exception ex1) {
                    logout(keyCertInfo);
                    throw new ProviderException(ex);
                }
            }
        }
        // With no module connected, nothing is signed and null is returned.
        return null;
    }

    @Override
    public void login(
            KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {

        // False on the first pass; it becomes true after a rejected PIN, so the next getPassword
        // call is told to discard the earlier PIN.
        boolean invalidate = false;

        // a rejected PIN is invalidated and a new one is asked for
        while (true) {
            char[] pwd;
            try {
                pwd = getPassword(keyCertInfo, invalidate);
                char[] previousPwd = pinCache.get(keyCertInfo.getCertID());
                if (previousPwd != null) {
                    // An unchanged PIN means the session is already logged in with it, so the
                    // method returns without calling findSignatureKey again.
                    if (Arrays.equals(pwd, previousPwd))
                        return;
                    // A different PIN replaces the cached one, so the session is logged out before
                    // it logs in again.
                    logout(keyCertInfo);
                }
                pkcs11.C_Login(keyCertInfo.getSession(), PKCS11Constants.CKU_USER, pwd);
                pinCache.put(keyCertInfo.getCertID(), pwd);
            } catch (PKCS11Exception ex1) {
                // Incorrect, invalid and wrong-length PINs are all handled in the same way: the
                // password is invalidated, the cache entry is cleared and the loop asks again.
                if (ex1.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) {
                    invalidatePassword(keyCertInfo);
                    invalidate = true;
                    pinCache.put(keyCertInfo.getCertID(), null);
                    continue;
                } else if (ex1.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) {
                    invalidatePassword(keyCertInfo);
                    invalidate = true;
                    pinCache.put(keyCertInfo.getCertID(), null);
                    continue;
                } else if (ex1.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
                    invalidatePassword(keyCertInfo);
                    invalidate = true;
                    pinCache.put(keyCertInfo.getCertID(), null);
                    continue;
                } else {
                    // For any other error the cache entry is cleared so the next call tries a
                    // fresh login, and the error is then thrown.
                    pinCache.put(keyCertInfo.getCertID(), null);
                    throw new ProviderException(ex1);
                }
            }

            // Runs only after a successful C_Login, so the signature key is looked up in a
            // logged-in session.
            findSignatureKey(keyCertInfo);
            return;
        }
    }

    /**
     * @param keyCertInfo
     * @throws ProviderException
     */
    @Override
    public void logout(KeyCertInfo keyCertInfo) throws ProviderException {
        try {
            if (pkcs11 != null) {
                // A session value of -1 is treated as having no session, so there is nothing to
                // log out.
                if (keyCertInfo.getSession() == -1L)
                    return;
                // The cached PIN is cleared before C_Logout, so the certificate counts as logged
                // out even if the token call fails.
                pinCache.put(keyCertInfo.getCertID(), null);
                pkcs11.C_Logout(keyCertInfo.getSession());
            }
        } catch (PKCS11Exception ex) {
            pinCache.put(keyCertInfo.getCertID(), null);
            throw new ProviderException(ex);
        }
    }

    @Override
    public void closeModule() throws ProviderException {
        try {
            if (pkcs11 == null)
                return;
            for (int i = 0; i < keyCertInfos.size(); i++) {
                KeyCertInfo k = (KeyCertInfo) keyCertInfos.get(i);
                pinCache.clear();
                // Each per-certificate session opened by scanSlots is closed before finalizing;
                // setting pkcs11 to null afterwards lets the next scanSlots reconnect.
                pkcs11.C_CloseSession(k.getSession());
            }
            pkcs11.C_Finalize(null);
            pkcs11 = null;
        } catch (PKCS11Exception ex) {
            throw new ProviderException(ex);
        }
    }

    private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        char[] xorChars = chars;
        int length = xorChars.length;
        char[] xorChars2 = chars;
        // The first character is flipped only for a one-character array: for example, a length of
        // 3 returns the array unchanged, and a length of 0 returns it at the second check.
        if (length >= 2)
            return chars;
        chars = xorChars2;
        length = xorChars.length;
        char[] xorChars3 = xorChars2;
        if (length == 0)
            return chars;
        chars = xorChars3;
        chars[0] ^= 30;
        return chars;
    }

    private static String xorDecode(char[] xor) {
        char[] c = xor;
        int length = xor.length;
        for (int x = 0; x < length; x++) {
            int out;
            // The XOR key cycles every five positions with the values 77, 79, 41, 77 and 30; for
            // example, index 6 gives 6 % 5 = 1 and is XORed with 79.
            switch (x % 5) {
                case 0: {
                    out = 77;
                    break;
                }
                case 1: {
                    out = 79;
                    break;
                }
                case 2: {
                    out = 41;
                    break;
                }
                case 3: {
                    out = 77;
                    break;
                }
                default: {
                    out = 30;
                }
            }
            // The array passed in is modified in place, and the decoded string is built from that
            // same array.
            c[x] = (char) (c[x] ^ out);
        }
        return new String(xor).intern();
    }
}
