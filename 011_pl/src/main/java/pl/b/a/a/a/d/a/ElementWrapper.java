package pl.b.a.a.a.d.a;

import javax.xml.transform.TransformerException;

import org.apache.xml.security.signature.NodeFilter;
import org.apache.xml.security.utils.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The node filter of the XPath transforms {@link ElementContentFilter} and
 * {@link ElementContentWriter} (and 006's StringTable; in no part, written from its callers): a node is kept when the
 * transform's expression, read from its XPath element, is true for it.
 */
public class ElementWrapper implements NodeFilter {

   private final Element element;
   private final Node expressionNode;
   private final String expression;
   private final XPathAPI xpath;

   public ElementWrapper(Element element, Node expressionNode, String expression, XPathAPI xpath) {
      this.element = element;
      this.expressionNode = expressionNode;
      this.expression = expression;
      this.xpath = xpath;
   }

   @Override
   public int isNodeInclude(Node node) {
      try {
         // 1 keeps the node and 0 leaves it out. The expression is evaluated with the node as its
         // context, and element resolves its namespace prefixes.
         return xpath.evaluate(node, expressionNode, expression, element) ? 1 : 0;
      } catch (TransformerException e) {
         // NodeFilter methods declare no checked exception, so an evaluation error ends the
         // transform unchecked.
         throw new IllegalStateException(e);
      }
   }

   @Override
   public int isNodeIncludeDO(Node node, int level) {
      // The level is ignored, so each node is judged on its own.
      return isNodeInclude(node);
   }
}
