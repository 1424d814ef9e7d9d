package pl.com.galmelix.xml.parse;

import java.net.URI;
import java.util.Map;

/**
 * The client's logging settings: where the log goes (a file or directory URI, or a log server's
 * URI) and the context properties written with each record.
 */
public class ClientConfig {

    private final URI logUri;

    private final Map<String, String> properties;

    /**
     * Stores both as given. The map is kept by reference, so later changes to it show here.
     */
    public ClientConfig(URI logUri, Map<String, String> properties) {
        this.logUri = logUri;
        this.properties = properties;
    }

    public URI getLogUri() {
        return logUri;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
