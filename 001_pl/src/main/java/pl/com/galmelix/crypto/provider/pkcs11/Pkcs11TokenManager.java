/*
 * Connects to a PKCS#11 module, collects the certificates held on every slot with a token present,
 * and signs data with a private key on a token. connectModule must run first: it binds and
 * initializes the module in the shared pkcs11 field, then fills keyCerts through refreshAll, which
 * calls readSlotCerts once per slot. Signing then follows openSession, login, findPrivateKeyHandle
 * (keyed by a certificate's CKA_ID) and signData, ending with logout and closeSession. The static
 * initializer fills the string table and loads the native wrapper before any instance exists. main
 * runs this sequence once, then hands one manager, session-free key handle and pre-encoded
 * DigestInfo to 16 concurrent DataTask threads and prints their throughput.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.certrequest.CertPasswordHandler;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.Pkcs11Factory;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class Pkcs11TokenManager {
	
    public String moduleName = "";
    public PKCS11 pkcs11 = null;
    protected List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
    private static String libraryName;
    private static final String[] strings;

    static {
        // strings are stored obfuscated: each block is split into length-prefixed chunks
        // whose chars are XORed with the block key and a rotating mask
        String[] decoded = new String[13];
        int count = 0;
        String[] blocks = { "", "" };
        char[] firstLengths = { ':', '\u0015' };
        int[] keys = { 82, 110 };
        int[] mask = { 93, 2, 93, 53, 103, 22, 114 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int chunkLength = firstLengths[block];
            int pos = 0;
            while (true) {
                // Each chunk is decoded separately: every char is XORed with the block's key and
                // with the mask entry at its position modulo 7, so the mask restarts at each
                // chunk.
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    chars[n] ^= keys[block] ^ mask[n % 7];
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                // After the first chunk, whose length comes from firstLengths, every chunk's
                // length is the single char just before it.
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
        // libraryName is only a slot in the same table, so it is set after the table is complete.
        libraryName = strings[2];
        try {
            Pkcs11Factory.initialize();
            // Loading the wrapper here means any later connectModule call finds it already loaded;
            // an IOException is only printed, so the class still initializes.
            PKCS11Connector.loadWrapperFromJar(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getLibraryName() {
        return libraryName;
    }

    // the obfuscator's switch that 024's hardware.SlotLoadTask/ObjectHandle read as their provider's getFlags();
    // set, their ordinary path (011's LoginTask/ObjectEntry, the same helpers without the switch)
    private static final int[] flags = new int[0];

    public static int[] getFlags() {
        return flags;
    }

    /**
     * Matches by getUniqueId() alone and returns the first entry with an equal id, or null when
     * none match.
     */
    private KeyCertInfo findKeyCert(KeyCertInfo newCert) {
        for (KeyCertInfo keyCertInfo : keyCerts) {
    	    if (keyCertInfo.getUniqueId().equals(newCert.getUniqueId())) {
                return keyCertInfo;
            }
    	}
        return null;
    }
    
    /*
     * odczytuje klucze oraz certyfikaty ze wszystkich slotow modulu pkcs11
     * @return lista uaktualnionych kluczy oraz certyfikatow */
    protected List<KeyCertInfo> refreshAll(boolean inWrapperProgress) throws PKCS11Exception, ProviderException {
        // true asks only for slots that currently have a token present.
        long slots[] = pkcs11.C_GetSlotList(true);

        if (slots.length != 0) {
            List<KeyCertInfo> newKeyCerts = new ArrayList<KeyCertInfo>();
            for (long s : slots) {
                newKeyCerts.addAll(readSlotCerts(s));
            }
            if (!keyCerts.isEmpty()) {
                List<KeyCertInfo> refreshedSlots = new ArrayList<KeyCertInfo>();
                for (KeyCertInfo ki : newKeyCerts) {
                    KeyCertInfo foundKeyCert = findKeyCert(ki);
                    if (foundKeyCert != null) {
                    	foundKeyCert.updateTokenInfo(ki, inWrapperProgress);
                        refreshedSlots.add(foundKeyCert);
                    } else {
                        refreshedSlots.add(ki);
                    }
                }

                keyCerts.clear();
                return refreshedSlots;
            } else {
                return newKeyCerts;
            }
        }
        // No slot with a token means no usable certificates, so the cached list is emptied before
        // failing.
        keyCerts.clear();
        throw new ProviderException(strings[11]);
    }

    protected List<KeyCertInfo> readSlotCerts(long slot) throws PKCS11Exception, ProviderException {
        List<KeyCertInfo> retCerts = new ArrayList<KeyCertInfo>();
        long session = -1L;
        try {
            // Flag 4 is CKF_SERIAL_SESSION, which is the only flag given, so the session is
            // read-only.
            session = pkcs11.C_OpenSession(slot, 4L, null, null);
            CK_TOKEN_INFO tokenInfo;
        
            CK_ATTRIBUTE[] temp = new CK_ATTRIBUTE[1];
            // CKA_CLASS (0) equal to CKO_CERTIFICATE (1) restricts the search to certificate
            // objects.
            temp[0] = Pkcs11Factory.createAttribute(0L, new Long(1L));
            pkcs11.C_FindObjectsInit(session, temp, true);
            // At most 100 certificates are returned per slot; any further ones on the token are
            // not read.
            long[] objectHandlers = pkcs11.C_FindObjects(session, 100L);
            if (objectHandlers != null) {
                // Token info is fetched only after the search produced a result array, and every
                // certificate from this slot takes its label and serial number from it.
                tokenInfo = pkcs11.C_GetTokenInfo(slot); 
            } else {
            	pkcs11.C_FindObjectsFinal(session);
            	throw new ProviderException(strings[8]);
            }
            for (long h : objectHandlers) {
                CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[2];
                // Attribute 17 is CKA_VALUE (the encoded certificate) and 258 is CKA_ID, which
                // findPrivateKeyHandle later uses to find the matching key.
                attributes[0] = Pkcs11Factory.createQueryAttribute(17L);
                attributes[1] = Pkcs11Factory.createQueryAttribute(258L);
                pkcs11.C_GetAttributeValue(session, h, attributes, true);
                try {

                    KeyCertInfo keyCert = new KeyCertInfo();
                    keyCert.setCert((byte[]) attributes[0].pValue);
                    keyCert.setCertID((byte[]) attributes[1].pValue);
                    keyCert.setSlotID(slot);
                    keyCert.setSlotName(new String(tokenInfo.label).trim());
                    keyCert.setModuleSerialNumber(new String(tokenInfo.serialNumber).trim());
                    keyCert.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCert.getCertDecoded()));

                    retCerts.add(keyCert);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(strings[0] + e.getMessage());
                }
            }
            pkcs11.C_FindObjectsFinal(session);
        } catch (PKCS11Exception pkex) {
            // Error 225 is CKR_TOKEN_NOT_RECOGNIZED: such a slot is logged and contributes
            // whatever was collected before the error, usually nothing, instead of aborting the
            // whole refresh.
            if (pkex.getErrorCode() == 225L) {
				System.out.println(strings[5] + moduleName + strings[6] + slot);
			} else {
				throw pkex;
			}
        } finally {
            // session stays -1 when C_OpenSession failed, so only a session that was really opened
            // is closed.
            if (session > -1L) {
                pkcs11.C_CloseSession(session);
            }
        }
        return retCerts;
    }

    public void connectModule(String pkcs11ModuleName) throws IOException, PKCS11Exception, ProviderException {
        moduleName = pkcs11ModuleName;
        // An already bound module object is reused, though moduleName is still overwritten with
        // the new name.
        if (pkcs11 == null) {
            pkcs11 = PKCS11Connector.connectToPKCS11Module(moduleName);
        }
        CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
        // Lets the library use native OS locking so one module can serve the concurrent threads
        // started in main.
        initArgs.flags = 2L; // CKF_OS_LOCKING_OK
        pkcs11.C_Initialize(initArgs, true);

        // read all tokens certificates
        keyCerts.addAll(refreshAll(false));
    }


    /**
     * Returns the live list, so changes made by the caller or by later refreshes are shared.
     */
    public List<KeyCertInfo> getKeyCerts() {
        return keyCerts;
    }

    public long openSession(long slot) throws PKCS11Exception {
        return pkcs11.C_OpenSession(slot, 4L, null, null);
    }

    public void closeSession(long session) {
        try {
            pkcs11.C_CloseSession(session);
        } catch (PKCS11Exception ex) {
            ex.printStackTrace();
        }
    }

    public byte[] signData(byte[] toBeSignedData, long session, long hKey) throws PKCS11Exception {
        // Mechanism 1 is CKM_RSA_PKCS, which pads and signs the bytes as given without hashing
        // them, so callers pass an already encoded DigestInfo such as the one main builds.
        CK_MECHANISM mechanism = Pkcs11Factory.createMechanism(1L, null);
        pkcs11.C_SignInit(session, mechanism, hKey, true);
        return pkcs11.C_Sign(session, toBeSignedData);
    }

    public void login(long session, char[] pwd) throws PKCS11Exception {
        // User type 1 is CKU_USER, the normal token user rather than the security officer.
        pkcs11.C_Login(session, 1, pwd, true);
    }

    public long findPrivateKeyHandle(long session, byte[] certId) throws Exception {
        CK_ATTRIBUTE[] attributes = {
        	Pkcs11Factory.createAttribute(0L, new Long(3L)),	
        	Pkcs11Factory.createAttribute(258L, certId),	
        };

        boolean findObjectOpen = false;
        try {
            try {
                pkcs11.C_FindObjectsInit(session, attributes, true);
                // Set only once the search has begun, so the finally block finalizes the search
                // only when C_FindObjectsInit succeeded.
                findObjectOpen = true;
                long objectHandlers[] = pkcs11.C_FindObjects(session, 100L);
                System.out.println((strings[4]) + (objectHandlers == null?null:Integer.valueOf(objectHandlers.length)));
                if (objectHandlers != null && objectHandlers.length > 0) {
                    // When several keys share the ID, the first handle the token returns is used.
                    return objectHandlers[0];
                }
                throw new Exception(strings[1]);
            } catch(PKCS11Exception pe) {
                pe.printStackTrace();
                throw pe;
            }
        } finally {
            if (findObjectOpen) {
                pkcs11.C_FindObjectsFinal(session);
            }
        }
    }

    public void logout(long session) throws PKCS11Exception {
        pkcs11.C_Logout(session);
    }

    public static void main(String[] args) throws Exception {
        
    	String pcks11ModulePath = strings[12];

        SupportedDigestAlgorithm signAlgorithm = SupportedDigestAlgorithm.SHA256;

        byte[] certData = new PublicProvider().hashMessage(strings[7].getBytes(), signAlgorithm);
        
        org.mozilla.jss.pkcs7.DigestInfo digestInfo = new org.mozilla.jss.pkcs7.DigestInfo(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signAlgorithm.getOid(), new NULL()), new OCTET_STRING(certData));
        ByteArrayOutputStream bSign = new ByteArrayOutputStream();
        digestInfo.encode(bSign);
        byte[] sign = bSign.toByteArray();
        System.out.println(strings[10] + sign.length);
        
        Pkcs11TokenManager manager = new Pkcs11TokenManager();
        
        manager.connectModule(pcks11ModulePath);

        // The first certificate found on any slot selects the token and key used for the whole
        // benchmark.
        KeyCertInfo ic = manager.keyCerts.get(0);

        CertPasswordHandler passwordHandler = new CertPasswordHandler(strings[3].toCharArray());
        	
        passwordHandler.setCertInfo(ic);
        PasswordContainer pwdContainer = new PasswordContainer(passwordHandler);
            
        long session = manager.openSession(ic.getSlotID());
            
        manager.login(session, pwdContainer.getPassword(ic, false));

        // The key handle is looked up once in this logged-in session and then shared by all
        // threads.
        long keyHandle = manager.findPrivateKeyHandle(session, ic.getCertID());

        int threadsCount = 16;

        int iterations = 100;

        long startTime = System.currentTimeMillis();
            
        Thread[] threadsTask = new Thread[threadsCount];
            
        for (int t = 0; t < threadsTask.length; t++) {
            threadsTask[t] = new Thread(new DataTask(t, manager, ic.getSlotID(), keyHandle, iterations, sign));
        }
            
        for(Thread th : threadsTask){
            th.start();
        }
            
        for(Thread th : threadsTask){
            th.join();
        }
        // Throughput is total signatures over elapsed seconds: 16 threads × 100 iterations = 1600
        // signatures in 8000 ms gives 200 per second.
        System.out.printf(strings[9], (threadsCount * iterations / ((System.currentTimeMillis() - startTime) / 1000.0)));
    }
}
