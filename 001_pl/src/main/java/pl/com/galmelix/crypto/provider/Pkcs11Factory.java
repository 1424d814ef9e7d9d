package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;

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
        result.pParameter = parameter;
        return result;
    }
}
