/*
 * Removes a set of nodes from their parents and can later put them back. Each node and its parent
 * share an index in two parallel vectors. reattachNodes appends each node to the end of its parent
 * rather than at its old position.
 */
package pl.com.galmelix.xml;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeDetacher {
   public Vector detachedNodes = new Vector();
   public Vector parents = new Vector();

   public void detachNodes(NodeList trashNodes) {
      for(int i = 0; i < trashNodes.getLength(); ++i) {
         this.detachedNodes.add(trashNodes.item(i));
         this.parents.add(trashNodes.item(i).getParentNode());
      }

      // All nodes are recorded before any removal, because a live NodeList could shrink while its
      // nodes are removed.
      for(int i = 0; i < this.detachedNodes.size(); ++i) {
         ((Node)this.parents.get(i)).removeChild((Node)this.detachedNodes.get(i));
      }

   }

   public void reattachNodes() {
      for(int i = 0; i < this.detachedNodes.size(); ++i) {
         ((Node)this.parents.get(i)).appendChild((Node)this.detachedNodes.get(i));
      }

   }
}
