package pl.com.galmelix.logging.handlers;

/**
 * A log handler set up from the client's settings; two handlers with the same key write to the
 * same place, so the log manager keeps only the newer.
 */
public interface BaseHandler {

    /**
     * Keys compare by equals; equal keys mean the same destination.
     */
    Object getKey();
}
