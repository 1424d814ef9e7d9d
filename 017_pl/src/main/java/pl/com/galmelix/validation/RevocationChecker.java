package pl.com.galmelix.validation;

import java.util.Date;

import org.mozilla.jss.pkix.cert.Certificate;

/**
 * The client of the service that validates a certificate's qualification against the trusted
 * lists. This version of the SDK names no such service (LibraryProperties keeps the check off), so
 * the client is never ready and validates nothing.
 */
public class RevocationChecker {

    /**
     * One shared instance; getInstance always returns it.
     */
    private static final RevocationChecker INSTANCE = new RevocationChecker();

    public static RevocationChecker getInstance() {
        return INSTANCE;
    }

    public void initialize() {
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Returns null for any input; isReady is always false.
     */
    public ValidationResult validate(String policy, Certificate certificate, Date date) {
        return null;
    }
}
