package pl.com.galmelix.crypto.provider.pkcs11;

/**
 * The PKCS#11 provider base of this package's key store. Written so far with the switch that the
 * signing and login tasks test: set, each task does its count of operations and ends (the
 * ordinary path; unset, a task's loop would not end).
 */
public class CardProvider {

    private static boolean traceEnabled = true;

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }
}
