package pl.com.galmelix.asn1;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * The node switch that the ASN.1 values test while they write; not set, the ordinary path.
 */
public class NodeCache {

    public static XmlNodeBase[] getNodes() {
        // Null means no nodes are set, so callers take the ordinary path.
        return null;
    }
}
