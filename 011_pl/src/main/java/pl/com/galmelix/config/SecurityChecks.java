package pl.com.galmelix.config;

/**
 * A build's customer switches, as the PIN handlers and key dialogs test them (036 names the same
 * gates {@code PinPolicyCheck}): none is set, so the handlers take their ordinary path (the PIN is
 * kept for one operation, no customer id is set) and the key dialogs skip the customer's checks.
 */
public class SecurityChecks {

    /** A customer build: PIN kept for the session, the customer's client id set. */
    public static boolean isValid() {
        return false;
    }

    /** The PIN dialog may keep the PIN beyond one operation. */
    public static boolean isPasswordCachingAllowed() {
        return false;
    }

    /**
     * Like every switch in this class, this returns false on every call.
     */
    public static boolean isActive() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Off, so the customer's usage checks in the key dialogs are skipped.
     */
    public static boolean isUsageCheckEnabled() {
        return false;
    }

    public static boolean useSigningKeyForEncryption() {
        // False on every call, so callers keep to their ordinary key choice.
        return false;
    }

    public static boolean isSecure() {
        return false;
    }
}
