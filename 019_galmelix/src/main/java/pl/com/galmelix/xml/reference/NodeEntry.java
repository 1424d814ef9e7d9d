/*
 * Pairs a DOM node with a byte array; both fields start null and are stored and returned as given.
 */
package pl.com.galmelix.xml.reference;

import org.w3c.dom.Node;

class NodeEntry {
    private Node node;
    private byte[] data;

    public Node getNode() {
        return this.node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
