package pl.com.galmelix.szafir.tasks;

/** The state of one file (task object) of a signing task: not signed yet, signed, skipped, failed. */
public enum SignatureTOStatus {
    /**
     * NONE is the status every SignatureTaskObject starts with.
     */
    NONE, OK, SKIP, ERROR
}
