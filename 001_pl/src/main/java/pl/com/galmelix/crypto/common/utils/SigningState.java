package pl.com.galmelix.crypto.common.utils;

import java.util.concurrent.CancellationException;

/**
 * Whether a signing runs and whether the user cancelled it: the signers clear the flag when they
 * start and check it between their steps, so a cancel stops the signing before the next step.
 */
public class SigningState {

    /**
     * Volatile, so a cancel set by another thread is seen at the signer's next check without
     * locking.
     */
    private static volatile boolean cancelled;

    private static volatile boolean signing;

    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    public static void setSigning(boolean value) {
        signing = value;
    }

    /** Throws when the signing was cancelled. */
    public static void checkCancelled() {
        // The flag stays set after throwing; only setCancelled(false) clears it.
        if (cancelled) {
            throw new CancellationException();
        }
    }
}
