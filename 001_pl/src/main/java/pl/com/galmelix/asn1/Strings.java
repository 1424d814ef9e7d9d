package pl.com.galmelix.asn1;

import pl.com.galmelix.xml.Node;
import pl.com.galmelix.xml.NodeBase;

/**
 * The node tables that the ASN.1 structures test before they encode or decode. None is set,
 * so the structures take their ordinary path.
 */
public class Strings {

    private static Node[] nodes;
    private static NodeBase[] baseNodes;

    public static Node[] lookupNodes() {
        return nodes;
    }

    public static Node[] nodes() {
        return nodes;
    }

    public static NodeBase[] getNodes() {
        return baseNodes;
    }
}
