package pl.com.galmelix.logging;

/**
 * The events the SDK writes to its log. Each is logged with its identifier as the record's
 * parameter, so that a filter can read the category back with {@link #fromValue(String)}; the
 * texts come from SDKEventMessages under the constant's name.
 */
public enum LogCategory {
    SIGNATURE_PROCESS_START,
    SIGNATURE_PROCESS_END,
    SAVE_DOCUMENT_START,
    SAVE_DOCUMENT_END,
    READ_TIMESTAMP_START,
    READ_TIMESTAMP_END,
    READ_CRL_START,
    READ_CRL_END,
    PIN_CANCEL;

    /** The obfuscator's switch that the log manager tests; false, it takes the ordinary path. */
    public static boolean guard;

    public String getID() {
        return name();
    }

    public static LogCategory fromValue(String id) {
        for (LogCategory category : values()) {
            if (category.getID().equals(id)) {
                return category;
            }
        }
        return null;
    }
}
