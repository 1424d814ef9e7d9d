/*
 * Exposes a PKCS#11 module as a CryptoProvider: it loads the native module, lists the certificates
 * on each slot that has a token, and signs or decrypts with the private key whose CKA_ID matches a
 * certificate. scanSlots connects and initializes the module on demand, then fills keyCertInfos
 * through loadCertificates, using one temporary session per slot. Each sign or decrypt call runs
 * login, which opens a session on the certificate's slot, asks PasswordContainer for a PIN until
 * the token accepts one, and finds the key through findSignatureKey; logout then closes that
 * session. The pkcs11 field is the shared connection, and close sets it back to null, as hasSlots
 * does on success, so the next scanSlots reconnects.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.pkix.cert.Certificate;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

public class Pkcs11Token implements CryptoProvider {
    public PKCS11 getPkcs11() {
        return pkcs11;
    }

    /**
     * Copies the list into a fresh array, so callers can't change keyCertInfos through it. The
     * list is null until scanSlots has run, so that call must come first.
     */
    public KeyCertInfo[] getKeyCertInfos(){
        KeyCertInfo[] tab = new KeyCertInfo[keyCertInfos.size()];
        keyCertInfos.toArray(tab);
        return tab;
    }

    /**
     * Fills keyCertInfos with one KeyCertInfo per certificate object found through the given open
     * session. The handles come from a single C_FindObjects call with a limit of 100, so a slot
     * holding more certificates yields only the first 100. A certificate that fails to decode is
     * printed and skipped, so one bad entry doesn't stop the rest. A null handle array ends the
     * search and raises a ProviderException.
     */
    private void loadCertificates(long session, long slotID) throws ProviderException{

        // id_pattern is built here but not passed to any call below.
        CK_ATTRIBUTE[] id_pattern = new CK_ATTRIBUTE[1];
        id_pattern[0] = new CK_ATTRIBUTE();
        id_pattern[0].type = PKCS11Constants.CKA_ID;

        try {
            CK_ATTRIBUTE[] pattern = new CK_ATTRIBUTE[1];
            pattern[0] = new CK_ATTRIBUTE();
            pattern[0].type = PKCS11Constants.CKA_CLASS;
            // Matches only objects whose CKA_CLASS is CKO_CERTIFICATE.
            pattern[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
            pkcs11.C_FindObjectsInit(session, pattern);
            long[] objectHandles = pkcs11.C_FindObjects(session, 100);

            if (objectHandles != null) {
                for (int j = 0; j < objectHandles.length; j++) {
                    // Writes the shared objectHandle field, so after the loop it holds the last
                    // certificate handle visited.
                    objectHandle = objectHandles[j];
                    // Asks for the DER value and the CKA_ID together. The ID is kept because
                    // findSignatureKey later matches the private key by this same CKA_ID.
                    CK_ATTRIBUTE[] certAttr = new CK_ATTRIBUTE[2];
                    certAttr[0] = new CK_ATTRIBUTE();
                    certAttr[0].type = PKCS11Constants.CKA_VALUE;
                    certAttr[1] = new CK_ATTRIBUTE();
                    certAttr[1].type = PKCS11Constants.CKA_ID;

                    pkcs11.C_GetAttributeValue(session, objectHandle, certAttr);

                    try {
                        KeyCertInfo certinfo = new KeyCertInfo();
                        certinfo.setCert(((byte[]) certAttr[0].pValue));
                        certinfo.setCertID(((byte[]) certAttr[1].pValue));
                        certinfo.setSlotID(slotID);
                        // Decodes the DER bytes with the JSS Certificate template. Every field set
                        // below is read from this decoded form.
                        certinfo.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(), certinfo.getCert()));
                        certinfo.setBasicIssuer(certinfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
                        certinfo.setBasicSubject(certinfo.getCertDecoded().getInfo().getSubject().getRFC1485());
                        // The extended issuer and subject get the same RFC 1485 strings as the
                        // basic ones.
                        certinfo.setExtendedIssuer(certinfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
                        certinfo.setExtendedSubject(certinfo.getCertDecoded().getInfo().getSubject().getRFC1485());
                        certinfo.setSerial(certinfo.getCertDecoded().getInfo().getSerialNumber().toString());
                        certinfo.setValidityNotAfter(certinfo.getCertDecoded().getInfo().getNotAfter());
                        certinfo.setValidityNotBefore(certinfo.getCertDecoded().getInfo().getNotBefore());

                        // Reads the token info once per certificate to record the slot label and
                        // serial number on each entry.
                        CK_TOKEN_INFO token_info = pkcs11.C_GetTokenInfo(slotID);
                        certinfo.setSlotName(new String(token_info.label));
                        certinfo.setModuleSerialNumber(new String(token_info.serialNumber));
                        certinfo.setPrivateProvider(this);
                        certinfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(certinfo.getCertDecoded()));
                        keyCertInfos.add(certinfo);
                    } catch (Exception e) {
                        System.out.println(STRINGS[11] + e.getMessage());
                    }
                }
                // The search is closed on both branches. This matters because the same session
                // serves no other search until C_FindObjectsFinal runs.
                pkcs11.C_FindObjectsFinal(session);
            } else {
                pkcs11.C_FindObjectsFinal(session);
                throw new ProviderException(STRINGS[0]);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        } catch (Exception e1) {
            throw new ProviderException(e1.getMessage());
        }
    }

    /**
     * Sets certinfo's signature key to the first CKO_PRIVATE_KEY with CKA_SIGN true whose CKA_ID
     * equals the certificate's ID. If no key matches, the value stays -1. It runs inside login,
     * after C_Login, because private keys are searched on the logged-in session held by certinfo.
     */
    private void findSignatureKey(KeyCertInfo certinfo) throws ProviderException{
        certinfo.setSignatureKey(-1);
        try {

            CK_ATTRIBUTE[] pattern = new CK_ATTRIBUTE[3];
            pattern[0] = new CK_ATTRIBUTE();
            pattern[0].type = PKCS11Constants.CKA_CLASS;
            pattern[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
            pattern[1] = new CK_ATTRIBUTE();
            pattern[1].type = PKCS11Constants.CKA_SIGN;
            pattern[1].pValue = new Boolean(true);
            pattern[2] = new CK_ATTRIBUTE();
            pattern[2].type = PKCS11Constants.CKA_ID;
            pattern[2].pValue = certinfo.getCertID();

            pkcs11.C_FindObjectsInit(certinfo.getSession(), pattern);
            long[] keyobjectHandles = pkcs11.C_FindObjects(certinfo.getSession(), 100);

            if (keyobjectHandles != null) {
                // the first matching private key is used
                for (int j = 0; j < keyobjectHandles.length; j++) {
                    if (j == 0) {
                        certinfo.setSignatureKey(keyobjectHandles[j]);
                        break;
                    }
                }
                pkcs11.C_FindObjectsFinal(certinfo.getSession());
            } else {
                pkcs11.C_FindObjectsFinal(certinfo.getSession());
                throw new ProviderException(STRINGS[0]);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    public String getTokenDescription() throws ProviderException{
        try {
            if (pkcs11 != null) {
                // Always queries slot 0, whatever slots were scanned. The label is put on a second
                // line after the manufacturer ID.
                CK_TOKEN_INFO c = pkcs11.C_GetTokenInfo(0);
                return new String(c.manufacturerID) + "\n" + new String(c.label);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
        // Used when no module is connected.
        return new String(STRINGS[10]);
    }

    public String getTokenSerial() throws ProviderException{
        try {
            if (pkcs11 != null) {
                // Like getTokenDescription, this reads slot 0 only.
                CK_TOKEN_INFO c = pkcs11.C_GetTokenInfo(0);
                return new String(c.serialNumber);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
        // Returned when no module is connected.
        return new String(STRINGS[7]);
    }

    /**
     * Forwards the error flag to the shared PasswordContainer together with the certificate whose
     * PIN is wanted.
     */
    public char[] requestPassword(KeyCertInfo certinfo, boolean sterror) throws PasswordException {
        return PasswordContainer.getInstance().getPassword(certinfo, sterror);
    }

    /**
     * login calls this after the token rejects a PIN, before it asks for the password again.
     */
    public void resetPasswordValidity(KeyCertInfo certinfo) {
        PasswordContainer pc = PasswordContainer.getInstance();
        pc.setPasswordValidity(certinfo, null, null);
        // The cast selects the Integer overload of setPasswordValidity.
        pc.setPasswordValidity(certinfo, (Integer)null, 0);
    }

    /**
     * Opens a session only when the certificate's slot is among the slots that currently have a
     * token; otherwise the loop finishes and the STRINGS[6] error is thrown. The inner loop
     * repeats until C_Login and findSignatureKey both succeed, which returns at once. A PIN error
     * resets the stored password and asks again, and any other PKCS#11 error is wrapped and
     * thrown.
     */
    public void login(KeyCertInfo certinfo) throws ProviderException, PasswordException{
        try{
            boolean stError = false;

            long[] slots = pkcs11.C_GetSlotList(true);
            for (int s=0; s < slots.length; s++) {
                long actualSlot = certinfo.getSlotID();
                if (actualSlot == slots[s]) {
                    // The variable now holds the new session handle, not a slot ID, and that
                    // handle is stored as certinfo's session below.
                    actualSlot = pkcs11.C_OpenSession(certinfo.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
                } else continue;
                certinfo.setSession(actualSlot);
                boolean loginok = false;

                do {
                    try {
                        char[] password = requestPassword(certinfo,stError);

                        // A password longer than eight characters is handled like a token
                        // rejection. For example, a 10-character entry goes to the PIN_INCORRECT
                        // branch and is requested again without reaching C_Login.
                        if (password.length > 8)
                            throw new PKCS11Exception(PKCS11Constants.CKR_PIN_INCORRECT);

                        pkcs11.C_Login(certinfo.getSession(), PKCS11Constants.CKU_USER, password);
                        findSignatureKey(certinfo);
                        return;
                    } catch (PKCS11Exception e) {

                        // a rejected PIN invalidates the stored password and asks again
                        if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
                                e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
                                e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)
                            resetPasswordValidity(certinfo);
                        else
                            throw new ProviderException(e);
                    }
                } while(!loginok);
            }
            throw new ProviderException(STRINGS[6]);
        } catch (PKCS11Exception e) {
            // This cleanup runs when a slot-list or open-session call fails. It clears the key
            // handle and closes any session already recorded, so certinfo is left with session -1.
            try {
                if (pkcs11 != null) {
                    certinfo.setSignatureKey(-1);

                    if (certinfo.getSession() != -1) {
                        pkcs11.C_CloseSession(certinfo.getSession());
                        certinfo.setSession(-1);
                    }
                }
            } catch (PKCS11Exception e1) {}
            
            throw new ProviderException(e);
        }
    }

    /**
     * Does nothing when certinfo has no open session (-1). Otherwise it logs out and closes the
     * session, then marks it -1 so a second call returns early.
     */
    public void logout(KeyCertInfo certinfo) throws ProviderException{
        try {
            if (pkcs11 != null) {
                if (certinfo.getSession() == -1)
                    return;
                pkcs11.C_Logout(certinfo.getSession());
                pkcs11.C_CloseSession(certinfo.getSession());
                certinfo.setSession(-1);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Runs a full login, RSA PKCS#1 sign and logout cycle for each call. This means the token may
     * prompt for a PIN each time. It returns null when no module is connected. The method is
     * synchronized because login stores the session on certinfo, which C_SignInit and C_Sign then
     * read.
     */
    public synchronized byte[] sign(final byte[] dataToSign, KeyCertInfo certinfo) throws ProviderException, PasswordException {
        if (pkcs11 != null) {
            try {
                CK_MECHANISM mechanism = new CK_MECHANISM();
                mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
                mechanism.pParameter = null;

                login(certinfo);
                pkcs11.C_SignInit(certinfo.getSession(), mechanism, certinfo.getSignatureKey());
                byte[] signature = pkcs11.C_Sign(certinfo.getSession(), dataToSign);
                logout(certinfo);
                
                return signature;
            } catch (PKCS11Exception e) {
                // A logout failure is ignored here so the original signing error is the one
                // reported.
                try {
                    logout(certinfo);
                } catch (Exception e1) {}
                throw new ProviderException(e);
            }
        }
        return null;
    }

    /**
     * After C_Finalize the field is set to null, so scanSlots or hasSlots will reconnect through
     * modulePath.
     */
    public void close() throws ProviderException{
        try {
            if (pkcs11 == null)
                return;

            System.out.println(STRINGS[9] + pkcs11.toString());
            pkcs11.C_Finalize(null);
            pkcs11 = null;

        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Replaces keyCertInfos with a new list before scanning, so repeated calls don't keep entries
     * from earlier scans. Each slot with a token gets its own short session, which is closed once
     * loadCertificates returns.
     */
    public void scanSlots() throws ProviderException, IOException{
        try {
            keyCertInfos = new ArrayList();
            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
                pkcs11.C_Initialize(null);
            }
            long[] slots = pkcs11.C_GetSlotList(true);
            if (slots.length == 0) {
                throw new ProviderException(STRINGS[4]);
            }
            for (int s = 0;s < slots.length; s++) {
                long slotHandle = pkcs11.C_OpenSession(slots[s], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
                loadCertificates(slotHandle, slots[s]);
                pkcs11.C_CloseSession(slotHandle);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        } catch (UnsatisfiedLinkError e) {
            // If the native library can't be linked, the error is rethrown only when the system
            // property named by STRINGS[5], upper-cased, starts with STRINGS[3]. In every other
            // case it is printed and the method returns with an empty list.
            String os = System.getProperty(STRINGS[5]);
            if (os.toUpperCase().startsWith(STRINGS[3]))
                throw e;
            else
                System.out.println(STRINGS[2] + System.getProperty(STRINGS[5]) +
                                   STRINGS[1] + e.getMessage());
        }
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Takes no action; URIs play no part in this provider.
     */
    public void setUris(URI[] uris) {

    }

    public void setModulePath(String path) {
        modulePath = path;
    }

    public static String getDefaultLibrary() {
        return defaultLibrary;
    }

    public String getModulePath() {
        return modulePath;
    }

    /**
     * Connects if needed, counts the slots that have a token, then finalizes and drops the
     * connection. A scanSlots call after this starts from a new connection.
     */
    public boolean hasSlots() throws ProviderException, IOException {
        try {

            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
                pkcs11.C_Initialize(null);
            }
            long[] slots = pkcs11.C_GetSlotList(true);
            pkcs11.C_Finalize(null);
            pkcs11 = null;
            return ((slots.length > 0)?true:false);
        } catch (PKCS11Exception e) {
            // module already initialized elsewhere: finalize it and retry
            if (e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                if (pkcs11 != null) {
                    try {
                        pkcs11.C_Finalize(null);
                        pkcs11 = null;
                        return hasSlots();
                    } catch (PKCS11Exception e1) {
                        throw new ProviderException(e1);
                    }
                }
            }
            throw new ProviderException(e);
        } catch (UnsatisfiedLinkError e) {
            throw e;
        }
    }

    /**
     * Always throws; keys stay on the token.
     */
    public byte[] exportKey(KeyCertInfo certinfo) throws ProviderException {
        throw new ProviderException(STRINGS[12]);
    }

    /**
     * Uses the key handle that findSignatureKey found, so decryption needs that same key to allow
     * it. The finally block logs out on every path, including a normal return. It returns null
     * when no module is connected.
     */
    public byte[] decrypt(final byte[] dataToDecrypt, KeyCertInfo certinfo) throws ProviderException, PasswordException {
        if (pkcs11 != null) {
            try {
                CK_MECHANISM mechanism = new CK_MECHANISM();
                mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
                mechanism.pParameter = null;

                login(certinfo);
                pkcs11.C_DecryptInit(certinfo.getSession(), mechanism, certinfo.getSignatureKey());
                return pkcs11.C_Decrypt(certinfo.getSession(), dataToDecrypt);
            } catch (PKCS11Exception e) {
                throw new ProviderException(e);
            } finally {
                try {
                    logout(certinfo);
                } catch (Exception e) {}
            }
        }
        return null; 
    }    

    // First step of the string constant decoding: single characters are masked separately
    private static char[] unmaskShort(String s) {
        // A string of exactly one character is XORed with 0x37 before decodeString runs. Longer
        // strings pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x37;
        return chars;
    }

    // Second step of the string constant decoding: rotating XOR over all characters
    private static String decodeString(char[] chars) {
        // XORs each character with a mask chosen by its position modulo 5, in the order 88, 33,
        // 74, 93, 55. For example, position 6 gives 6 % 5 = 1, so mask 33. The result is interned.
        int pos = 0;
        do {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    /**
     * Null until scanSlots or hasSlots connects the module, and set back to null by close and by
     * hasSlots.
     */
    public PKCS11 pkcs11 = null;
    /**
     * Indexed message and property strings used by the methods above, decoded once when the class
     * loads.
     */
    private static final String[] STRINGS = {decodeString(unmaskShort("")),
            decodeString(unmaskShort("")), decodeString(unmaskShort("")), decodeString(unmaskShort("")),
            decodeString(unmaskShort("")), decodeString(unmaskShort("")),
            decodeString(unmaskShort("")),
            decodeString(unmaskShort("")), decodeString(unmaskShort("")),
            decodeString(unmaskShort("")), decodeString(unmaskShort("")),
            decodeString(unmaskShort("")),
            decodeString(unmaskShort(""))};
    /**
     * Module path used when connecting, unless setModulePath changes it before scanSlots or
     * hasSlots runs.
     */
    private String modulePath = STRINGS[8];
    /**
     * Set once in the static block below. The modulePath default doesn't use it.
     */
    private static String defaultLibrary;

    static
    {
        defaultLibrary = decodeString(unmaskShort(""));
    }

    long objectHandle = -1L;

    /**
     * Raw list of KeyCertInfo entries, rebuilt by each scanSlots call.
     */
    ArrayList keyCertInfos = null;

}
