package pl.b.a.a.a.d.a;

import org.apache.xml.security.signature.NodeFilter;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Node;

/**
 * The node filter that {@link DocumentNodeFilter} and {@link RootNodeWriter} (and 006's NodeLocator) hand to the signature
 * input (in no part; written from its callers): it leaves out the node it is made with and all
 * that lies under it, as an enveloped signature is left out of the data it signs.
 */
public class NodeWrapper implements NodeFilter {

   private final Node excluded;

   public NodeWrapper(Node excluded) {
      this.excluded = excluded;
   }

   @Override
   public int isNodeInclude(Node node) {
      // -1 drops the excluded node and everything under it, and 1 keeps every other node.
      return XMLUtils.isDescendantOrSelf(excluded, node) ? -1 : 1;
   }

   @Override
   public int isNodeIncludeDO(Node node, int level) {
      // Comparing against the node itself is enough here, because -1 drops the node together with
      // its subtree.
      return node == excluded ? -1 : 1;
   }
}
