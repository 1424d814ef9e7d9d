package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * A PKCS#11 module named in the settings by its library's path (the provider manager's plain
 * PKCS#11 kind). It also lists the objects on a token's slot.
 */
public class Pkcs11Provider extends HardwareProvider {

    public Pkcs11Provider(String libraryPath) {
        super(libraryPath);
    }

    public static String getProviderName() {
        return "PKCS11";
    }

    /**
     * Logs in to the slot with the certificate's PIN and lists the objects it holds, each as its
     * class and label.
     */
    public List<String> readObjects(long slotId, KeyCertInfo keyCert, PasswordContainer passwordContainer)
            throws ProviderException {
        // This must be set before getPassword below, which takes the PIN from this container.
        setPasswordContainer(passwordContainer);
        List<String> objects = new ArrayList<String>();
        try {
            // The module is opened only on the first call, and later calls reuse it.
            if (getPkcs11() == null)
                open();
            // This is a read-only serial session: without CKF_RW_SESSION, nothing on the token can
            // be changed through it.
            long session = pkcs11.C_OpenSession(slotId, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
            try {
                // Logging in as the user lets private objects, such as keys, show in the search as
                // well.
                pkcs11.C_Login(session, PKCS11Constants.CKU_USER, getPassword(keyCert, false));
                // An empty template matches every object.
                pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[0]);
                // At most 100 handles are read, in one call; any objects past those are not
                // listed.
                long[] handles = pkcs11.C_FindObjects(session, 100);
                // The search is ended before attributes are read, because a session holds only one
                // active search.
                pkcs11.C_FindObjectsFinal(session);
                for (long handle : handles) {
                    CK_ATTRIBUTE[] attributes = { new CK_ATTRIBUTE(), new CK_ATTRIBUTE() };
                    attributes[0].type = PKCS11Constants.CKA_CLASS;
                    attributes[1].type = PKCS11Constants.CKA_LABEL;
                    pkcs11.C_GetAttributeValue(session, handle, attributes);
                    Object label = attributes[1].pValue;
                    // Example: "3 sign-key". A char[] label becomes its text; any other value,
                    // null included, goes through String.valueOf.
                    objects.add(attributes[0].pValue + " " + (label instanceof char[] ? new String((char[]) label) : String.valueOf(label)));
                }
                // Logout runs only when every call succeeded. The finally still closes the session
                // when one throws.
                pkcs11.C_Logout(session);
            } finally {
                pkcs11.C_CloseSession(session);
            }
        } catch (PKCS11Exception e) {
            // PKCS#11 errors keep their cause. IO and password errors pass on only their message.
            throw new ProviderException(e);
        } catch (IOException | PasswordException e) {
            throw new ProviderException(e.getMessage());
        }
        return objects;
    }
}
