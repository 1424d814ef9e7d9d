/*
 * Abstract base that keeps encryption properties, an optional EncryptingResultWrapper and an
 * optional progress listener. Subclasses must sign and verify either by a URI pair or by a
 * ContentSource and ResponseBuffer pair, each returning an EncryptingResultWrapper. notifyStart
 * and notifyEnd pass a phase number to the listener and do nothing while none is set.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;

public abstract class TimeStampingAdapterBase {

    protected EncryptionProperties properties;
    protected EncryptingResultWrapper resultWrapper = null;

    private ExportCallback listener = null;

    /**
     * Interfejs dla klasy wynikowej
     * @param resultWrapper interfejs
     */
    public void setResultWrapper(EncryptingResultWrapper resultWrapper) {

        this.resultWrapper = resultWrapper;
    }

    /**
     * Interfejs dla callbacka (wskaźnik postępu)
     * @param eventListener
     */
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

    /**
     * The URI variants name the input document and a target location; the transport variants take
     * an already built source and response buffer.
     */
    public abstract EncryptingResultWrapper signUri(URI documentUri, URI targetUri);

    public abstract EncryptingResultWrapper verifyUri(URI documentUri, URI targetUri);

    public abstract EncryptingResultWrapper signTransport(ContentSource transportSource, ResponseBuffer responseBuffer);

    public abstract EncryptingResultWrapper verifyTransport(ContentSource transportSource, ResponseBuffer responseBuffer);
}
