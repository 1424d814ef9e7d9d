package pl.com.galmelix.xml;

/**
 * Element type of the node table that {@code asn1.Strings.nodes()} hands to the ASN.1 classes;
 * the table is empty unless set, and the callers then take their ordinary path.
 */
public class Node {
}
