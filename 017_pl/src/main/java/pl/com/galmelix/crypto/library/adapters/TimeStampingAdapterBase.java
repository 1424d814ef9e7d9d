package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.ExportResult;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;

public abstract class TimeStampingAdapterBase {

    protected EncryptionProperties properties;
    protected ExportResult resultWrapper = null;

    private ExportCallback listener = null;

    /**
     * Interfejs dla klasy wynikowej
     * @param resultWrapper interfejs
     */
    public void setResultWrapper(ExportResult resultWrapper) {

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

    public abstract ExportResult signUri(URI documentUri, URI targetUri);

    public abstract ExportResult verifyUri(URI documentUri, URI targetUri);

    public abstract ExportResult signTransport(ContentSource transportSource, ResponseBuffer responseBuffer);

    public abstract ExportResult verifyTransport(ContentSource transportSource, ResponseBuffer responseBuffer);
}
