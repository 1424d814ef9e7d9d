/*
 * Holds signing properties, an optional result wrapper and an optional progress listener for
 * subclasses. The protected notify methods pass a phase number to the listener and do nothing
 * until one has been set.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapterBase {

    /**
     * No setter exists for this field here, so subclasses must assign it themselves.
     */
    protected SigningProperties properties;
    protected SigningResultWrapper resultWrapper = null;

    private ExportCallback listener = null;

    public void setResultWrapper(SigningResultWrapper resultWrapper) {

        this.resultWrapper = resultWrapper;
    }

    public void setListener(ExportCallback eventListener) {

        listener = eventListener;
    }

    protected void notifyStart(int phase) {

        if(listener == null) {
            return;
        }
        listener.onStart(phase);
    }

    protected void notifyEnd(int phase) {

        if(listener == null) {
            return;
        }
        listener.onEnd(phase);
    }
}
