/*
 * Holds the DOM node, index and closed flag that node wrappers share, plus one tag string for the
 * whole class.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase {

  private static String tag;
  
  static {
    // tag is still null here, so it stays null until setTag runs.
    if (XmlNodeBase.getTag() != null)
      XmlNodeBase.setTag("");
  }
  
  protected boolean closed = false;
  protected Node node;
  protected int index = -1;

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }
  
  public static void setTag(String tag) {
    XmlNodeBase.tag = tag;
  }
  
  public static String getTag() {
    return XmlNodeBase.tag;
  }
}
