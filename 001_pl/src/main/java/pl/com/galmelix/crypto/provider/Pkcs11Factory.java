package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;

/**
 * Builds the PKCS#11 wrapper's attribute templates and mechanisms for the token managers.
 */
public class Pkcs11Factory {

    /** Called once before the wrapper is loaded; the wrapper's classes need no preparation. */
    public static void initialize() throws IOException {
    }

    /** An attribute of the given type with the given value, for a search template. */
    public static CK_ATTRIBUTE createAttribute(long type, Object value) {
        CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
        attribute.type = type;
        attribute.pValue = value;
        return attribute;
    }

    /** An attribute of the given type without a value, which the module fills when it is read. */
    public static CK_ATTRIBUTE createQueryAttribute(long type) {
        return createAttribute(type, null);
    }

    /** The mechanism of the given code with its parameter (null when it takes none). */
    public static CK_MECHANISM createMechanism(long mechanism, Object parameter) {
        CK_MECHANISM result = new CK_MECHANISM();
        result.mechanism = mechanism;
        // pParameter stays null for a mechanism that takes no parameter.
        result.pParameter = parameter;
        return result;
    }

    /**
     * Whether a module's error while its slots are read leaves the certificates read so far
     * valid: the token or its slot went away, or the module was already initialised.
     */
    public static boolean isIgnorableError(PKCS11Exception ex, String libraryName) {
        long code = ex.getErrorCode();
        // The first three codes mean the token or slot went away. ALREADY_INITIALIZED only means
        // the module was initialised earlier, so it stays usable.
        return code == PKCS11Constants.CKR_TOKEN_NOT_PRESENT || code == PKCS11Constants.CKR_DEVICE_REMOVED
                || code == PKCS11Constants.CKR_SLOT_ID_INVALID
                || code == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED;
    }
}
