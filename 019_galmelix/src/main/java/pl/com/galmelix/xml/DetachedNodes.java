/*
 * Takes DOM nodes out of the tree and later puts them back, keeping each node and its parent at
 * the same index in two vectors.
 */
package pl.com.galmelix.xml;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetachedNodes {
    public DetachedNodes() {
        this.nodes = new Vector();
        this.parents = new Vector();
    }

    public Vector nodes;
    public Vector parents;

    public void detachAll(NodeList nl) {
        for (int i = 0; i < nl.getLength(); i++) {
            nodes.add(nl.item(i));
            parents.add(nl.item(i).getParentNode());
        }

        // Removal waits until every node is recorded, since a live NodeList would shift as nodes
        // leave the tree.
        for (int i = 0; i < nodes.size(); i++) {
            ((Node) parents.get(i)).removeChild((Node) nodes.get(i));
        }
    }

    public void reattachAll() {
        // Each node is appended as its parent's last child, so its old place among siblings is not
        // restored.
        for (int i = 0; i < nodes.size(); i++) {
            ((Node) parents.get(i)).appendChild((Node) nodes.get(i));
        }
    }
}
