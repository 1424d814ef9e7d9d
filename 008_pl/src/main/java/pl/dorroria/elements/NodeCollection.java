/*
 * List-backed NodeList that keeps DOM nodes in insertion order and can optionally require all of
 * them to share one parent. Nodes enter through addNode, item and getLength read the list, and
 * getDocument finds the owner document through the first node.
 */
package pl.dorroria.elements;

import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeCollection
  implements NodeList
{
  List<Node> nodes = new ArrayList<>();
  /**
   * Set only by the constructor; when true, addNode compares each new node's parent with the first
   * node's parent by reference.
   */
  boolean singleParent = false;
  private static final String errorMessage;
  
  @Override
  public Node item(int paramInt)
  {
    // An index outside 0 to getLength() - 1 makes ArrayList throw IndexOutOfBoundsException.
    return nodes.get(paramInt);
  }
  
  @Override
  public int getLength()
  {
    return nodes.size();
  }
  
  // Decodes the obfuscated error message.
  static
  {
    char[] chars = "".toCharArray();
    int i = 0;
    do
    {
      int n;
      switch (i % 7)
      {
      case 0: 
        n = 56;
        break;
      case 1: 
        n = 22;
        break;
      case 2: 
        n = 15;
        break;
      case 3: 
        n = 46;
        break;
      case 4: 
        n = 48;
        break;
      case 5: 
        n = 32;
        break;
      default: 
        n = 2;
      }
      // At index 0 the key is 56, so the mask is 82 ^ 56 = 106.
      chars[i] = ((char)(chars[i] ^ (82 ^ n)));
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
  }
  
  public NodeCollection()
  {
    this(false);
  }
  
  public NodeCollection(boolean sameParent)
  {
    singleParent = sameParent;
  }
  
  public void addNode(Node node)
    throws IllegalArgumentException
  {
    // In single-parent mode every node must share the parent of the first one.
    if ((singleParent) && (getLength() > 0) && (item(0).getParentNode() != node.getParentNode())) {
      throw new IllegalArgumentException(errorMessage);
    }
    // The first node is always accepted and sets the parent that later nodes must match; nodes
    // with a null parent pass as long as the first node's parent is also null.
    nodes.add(node);
  }
  
  public Document getDocument()
  {
    // An empty collection has no node to ask for its document, so it returns null.
    if (getLength() == 0) {
      return null;
    }
    return XMLUtils.getOwnerDocument(item(0));
  }
}
