package pl.com.galmelix.stream2;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * The obfuscator's switch that this package's stream helpers test (written: no part holds it).
 * Set, they take their ordinary path (copy every chunk, buffer large data).
 */
public class NodeCache {

    /**
     * Starts as an empty array, not null. setNodes stores the given array itself, null included.
     */
    private static XmlNodeHolder[] nodes = new XmlNodeHolder[0];

    public static XmlNodeHolder[] getNodes() {
        return nodes;
    }

    public static void setNodes(XmlNodeHolder[] newNodes) {
        nodes = newNodes;
    }
}
