package pl.com.galmelix.crypto.provider.hardware.objects;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * The node switch that the token objects test while they write; not set, the ordinary path.
 */
public class NodeHolder {

    /**
     * Always returns null, so the token objects always write on their ordinary path.
     */
    public static XmlNodeBase[] getNodes() {
        return null;
    }
}
