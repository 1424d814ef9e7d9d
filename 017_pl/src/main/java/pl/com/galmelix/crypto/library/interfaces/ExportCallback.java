package pl.com.galmelix.crypto.library.interfaces;

/**
 * Told by the adapters and signers when each step of a process starts and ends; the caller's
 * window implements it to show the progress.
 */
public interface ExportCallback {

    /**
     * The interface sets no range or order for step numbers.
     */
    void onStart(int step);

    void onEnd(int step);
}
