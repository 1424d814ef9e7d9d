package pl.com.galmelix.smime;

/**
 * Thrown where an S/MIME message lacks the part a reader needs (written from the callers of
 * 017's SignatureHelper: it stands in no part).
 */
public class MissingDataException extends Exception {

    /**
     * The message names what was not found.
     */
    public MissingDataException(String message) {
        super(message);
    }
}
