/*
 * Lists the certificates found on smart-card tokens through a PKCS#11 wrapper. listKeyCerts calls
 * init and then readSlots, which walks every slot with a token present and asks readSlotKeys for
 * each slot's certificates. It then stores the list, and a name-to-entry map, in the inherited
 * keyCerts and keyEntries fields. Outside debug mode, a device error makes readSlots clear the
 * caches through refreshState and start over, at most three times. Console and exception texts
 * come from MESSAGES, a table built by the static initializer, which also sets the provider name.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.Pkcs11Factory;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;

/**
 * Implementacja listKeyCerts() dla smartcard.
 */
public class SmartCardKeyStore extends CardProvider
{
    /**
     * Set by the static initializer to entry 5 of MESSAGES and returned by getProviderName.
     */
    private static String PROVIDER;
    /**
     * Read only by fixed index in the console and exception messages below.
     */
    private static final String[] MESSAGES;

    // Dekodowanie komunikatów.
    static {
        // Entries are stored in the order they are produced, with count as the next free slot, up
        // to ten.
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk; after each chunk, the character at the new pos gives the next
        // chunk's length, and the pos++ at the top of the loop steps past it.
        char chunkLength = '\u0015';
        int pos = -1;
        outer: while (true) {
            int key = 13;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    }
                                    MESSAGES = decoded;
                                    PROVIDER = MESSAGES[5];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '/';
                                    pos = -1;
                                    break;
                            }
                            // Second pass: key 94 and mode 0, so when this string runs out, case 0
                            // publishes the table and leaves the outer loop.
                            key = 94;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int currentKey = key;
                    char[] target = chars;
                    int targetIndex = index;
                    while (true) {
                        char original = target[targetIndex];
                        int mask;
                        // The mask cycles through seven values by character position, and each
                        // character is XORed with key ^ mask.
                        switch (index % 7) {
                            case 0:
                                mask = 98;
                                break;
                            case 1:
                                mask = 46;
                                break;
                            case 2:
                                mask = 32;
                                break;
                            case 3:
                                mask = 60;
                                break;
                            case 4:
                                mask = 58;
                                break;
                            case 5:
                                mask = 120;
                                break;
                            default:
                                mask = 61;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (currentKey ^ mask));
                        index++;
                        // key is 13 or 94 here, so this always breaks after one character and
                        // hands control back to the end-of-chunk check.
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        currentKey = key;
                        target = chars;
                        targetIndex = key;
                    }
                }
            }
        }
    }

    /**
     * Static, so the name is available without a card or PIN.
     */
    public static String getProviderName() { return PROVIDER; }

    // Konstruktor.
    //
    public SmartCardKeyStore(String pin) {
        super(pin);
    }

    // Zliczanie certów.
    //
    @Override
    public synchronized List<KeyCertInfo> listKeyCerts()
            throws ProviderException {
        // Synchronized because readSlots replaces the shared keyCerts and keyEntries fields.
        init();
        return readSlots(0);
    }

    // Rekurencyjna procedura - ponawiana przy błędzie urządzenia, najwyżej 3 razy.
    //
    private List<KeyCertInfo> readSlots(int recNo)
            throws ProviderException {
        // The debug flag changes the flow: it disables the device-error retry, and on a
        // PKCS11Exception it returns the earlier list without logging the end event.
        boolean dbg = CardProvider.isDebug();
        // Cleared only on the debug path of the catch below, so the finally block skips the end
        // event there.
        boolean logEnd = true;
        try {
            LogManager.logEvent(Level.INFO, LogEvent.READ_SMARTCARD_START);
            System.out.println(new Date().toString() + "" + name + "" + MESSAGES[4]);
            // Passing true asks for only the slots that have a token present.
            long[] slotList = pkcs11.C_GetSlotList(true);
            if (!dbg && slotList == null) {
                System.out.println(new Date().toString() + "" + name + MESSAGES[7]);
            }
            if (dbg || slotList != null) {
                System.out.println(new Date().toString() + "" + name + "" + MESSAGES[9] + slotList.length);
            }
            // Throwing here leaves the earlier keyCerts and keyEntries unchanged.
            if (slotList.length == 0) {
                // prawdopodobnie pustyczytnik
                throw new ProviderException(MESSAGES[0]);
            }
            List<KeyCertInfo> keyCerts = new ArrayList<>();
            // Keyed by unique id; if two slots report the same id, the later entry replaces the
            // earlier one, while keyCerts keeps both.
            Map<String, SlotKeyEntry> keyMap = new HashMap<>();
            // z flagą dbg pierwszy obieg bez sprawdzania warunku
            int i = 0, len = slotList.length;
            boolean first = dbg;
            while (first || i < len) {
                first = false;
                long slotId = slotList[i];
                List<KeyCertInfo> slotKeyCerts = null;
                try {
                    slotKeyCerts = readSlotKeys(slotId);
                } catch (PKCS11Exception ex) {
                    ex.printStackTrace();
                    // Retries only for CKR_DEVICE_ERROR outside debug mode: calls with recNo 0, 1
                    // and 2 may restart, so there are at most three restarts. Nothing gathered so
                    // far has been stored, so the retry's result fully replaces it.
                    if (!dbg && ex.getErrorCode() == PKCS11Constants.CKR_DEVICE_ERROR && recNo < 3) {
                        refreshState();
                        return this.readSlots(++recNo);
                    }
                }
                keyCerts.addAll(slotKeyCerts);
                Iterator<KeyCertInfo> it = slotKeyCerts.iterator();
                boolean firstEntry = dbg;
                while (firstEntry || it.hasNext()) {
                    firstEntry = false;
                    KeyCertInfo kci = it.next();
                    // The entry's cert field receives the certificate ID bytes, not the
                    // certificate value.
                    SlotKeyEntry keyEntry = new SlotKeyEntry(this, kci.getUniqueId(), slotId, kci.getCertID());
                    keyMap.put(keyEntry.getName(), keyEntry);
                }
                i++;
            }
            // Fields are replaced only after every slot has been read, so a failure partway leaves
            // the previous state in place.
            this.keyCerts = keyCerts;
            this.keyEntries = keyMap;
            return keyCerts;
        } catch (PKCS11Exception ex) {
            if (dbg) {
                logEnd = false;
                return this.keyCerts;
            }
            // Pkcs11Factory decides, per library, which errors are tolerated; a tolerated error
            // returns the previously stored list.
            if (!Pkcs11Factory.isIgnorableError(ex, this.libraryName)) {
                throw new ProviderException(ex);
            }
            return this.keyCerts;
        } finally {
            if (logEnd) {
                LogManager.logEvent(Level.INFO, LogEvent.READ_SMARTCARD_END);
            }
        }
    }

    // Czyszczenie stanu przed ponownym odczytem.
    private synchronized void refreshState() {
        // Each clear has its own try so that a failure in the first still lets the second run;
        // failures are only printed.
        try {
            clearKeyCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            clearSlotCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Zapytanie o certyfikaty i klucze dla dowolnego slotu.
    //
    private List<KeyCertInfo> readSlotKeys(long slotId)
            throws PKCS11Exception,
            ProviderException {
        System.out.println(new Date().toString() + "" + name + "" + MESSAGES[6] + slotId);
        // Uses the trace flag, not the debug flag that readSlots checks.
        boolean dbg = CardProvider.isTrace();
        List<KeyCertInfo> readedKeys = new ArrayList<>();
        // -1 marks that no session was opened; the finally block closes only ids above it.
        long sessionId = -1;
        boolean closeSession = true;
        try {
            // Read before the session is opened; its label and serial number are copied into every
            // certificate from this slot.
            CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo(slotId);
            // open a read only session on the signature card
            sessionId = pkcs11.C_OpenSession(slotId,
                    PKCS11Constants.CKF_SERIAL_SESSION,
                    null, null); // callback method for notification
            // setup the attributes to find the certificate on the card
            CK_ATTRIBUTE[] findCert =
                    new CK_ATTRIBUTE[]{
                            Pkcs11Factory.createAttribute(PKCS11Constants.CKA_CLASS,
                                    new Long(PKCS11Constants.CKO_CERTIFICATE))
                    };
            // The template matches on object class alone, so every certificate object on the token
            // is found.
            pkcs11.C_FindObjectsInit(sessionId, findCert, true);
            // retrieve the certificates found
            long[] certHandles = pkcs11.C_FindObjects(sessionId, 100);
            if (dbg && certHandles == null) {
                pkcs11.C_FindObjectsFinal(sessionId);
                throw new ProviderException(MESSAGES[1]);
            }
            int i = 0, len = certHandles.length;
            while (i < len) {
                long certHandle = certHandles[i];
                // setup the attributes to read from the certificate
                CK_ATTRIBUTE[] certAttrs =
                        new CK_ATTRIBUTE[]{
                                Pkcs11Factory.createQueryAttribute(PKCS11Constants.CKA_VALUE),
                                Pkcs11Factory.createQueryAttribute(PKCS11Constants.CKA_ID)
                        };
                // One call fills pValue for both the value and the ID attributes.
                pkcs11.C_GetAttributeValue(sessionId, certHandle, certAttrs, true);
                // A certificate that fails to build or decode is reported and skipped; the
                // remaining handles are still processed.
                try {
                    KeyCertInfo keyCertInfo = new KeyCertInfo();
                    keyCertInfo.setCert((byte[]) certAttrs[0].pValue);
                    keyCertInfo.setCertID((byte[]) certAttrs[1].pValue);
                    keyCertInfo.setSlotID(slotId);
                    // PKCS#11 token label and serial fields are fixed-width and space-padded,
                    // hence the trim.
                    keyCertInfo.setSlotName(new String(tokenInfo.label).trim());
                    keyCertInfo.setModuleSerialNumber(new String(tokenInfo.serialNumber).trim());
                    keyCertInfo.setPrivateProvider(this);
                    keyCertInfo.setKeyEncipherment(
                            KeyCertInfo.checkCertKeyEncipherment(keyCertInfo.getCertDecoded()));
                    readedKeys.add(keyCertInfo);
                } catch (Exception ex) {
                    System.out.println(MESSAGES[3] + ex.getMessage());
                }
                i++;
            }
            // Ends the search before the finally block closes the session.
            pkcs11.C_FindObjectsFinal(sessionId);
        } catch (PKCS11Exception ex) {
            // Outside trace mode, the finally block must not close the session. It is closed here
            // only for error codes above CKR_TOKEN_NOT_RECOGNIZED, and the certificates read so
            // far are returned.
            if (!dbg) {
                // bez flagi dbg sesja zamykana tylko dla kodów błędu powyżej CKR_TOKEN_NOT_RECOGNIZED
                closeSession = false;
                if (ex.getErrorCode() > PKCS11Constants.CKR_TOKEN_NOT_RECOGNIZED) {
                    pkcs11.C_CloseSession(sessionId);
                }
                return readedKeys;
            }
            // In trace mode, an unrecognized token returns the partial list, and any other code is
            // rethrown; the finally block closes the session in both cases.
            switch ((int) ex.getErrorCode()) {
                case (int) PKCS11Constants.CKR_TOKEN_NOT_RECOGNIZED:
                    // Nierozpoznany token - zasygnalizuj i zwróć dotąd
                    // odczytane certyfikaty.
                    System.out.println(new Date().toString() + "" + name + MESSAGES[2] + slotId);
                    return readedKeys;
                default:
                    // Inne PKCS11Exception może zostać przekazany wyżej
                    System.out.println(new Date().toString() + "" + name + MESSAGES[8]
                            + slotId + ex.getMessage());
                    throw ex;
            }
        } finally {
            // Skipped when the non-trace error path has already decided whether to close the
            // session.
            if (closeSession && sessionId > -1) {
                pkcs11.C_CloseSession(sessionId);
            }
        }
        // Normal path; the list is empty when the slot has no certificates.
        return readedKeys;
    }

}
