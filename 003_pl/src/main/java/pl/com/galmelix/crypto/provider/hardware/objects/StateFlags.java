package pl.com.galmelix.crypto.provider.hardware.objects;

/**
 * The obfuscator's switches that the slot and object records test (written: no part holds them).
 * Their ordinary path: a slot is active when enabled, an object handle is looked up once.
 */
public class StateFlags {

    /**
     * Both getters return this one field, so they always agree; nothing in this class changes it.
     */
    private static boolean set = true;

    public static boolean keepsEnabledState() {
        return set;
    }

    public static boolean isResolveEnabled() {
        return set;
    }
}
