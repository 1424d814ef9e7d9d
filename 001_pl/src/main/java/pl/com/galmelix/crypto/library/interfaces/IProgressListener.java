package pl.com.galmelix.crypto.library.interfaces;

/**
 * Told by the adapters when a stage of their work starts and ends.
 */
public interface IProgressListener {

    /**
     * Paired with reportEnd, which takes the same stage number.
     */
    void reportStart(int stage);

    void reportEnd(int stage);
}
