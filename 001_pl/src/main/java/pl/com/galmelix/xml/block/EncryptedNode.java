/*
 * Abstract DOM node holding a per-instance ElementGroup context and one static key, which the
 * block classes' parse methods read to choose their branch.
 */
package pl.com.galmelix.xml.block;

import pl.com.galmelix.xml.NodeBase;

public abstract class EncryptedNode extends NodeBase {

  protected ElementGroup context = null;

  private static String key;

  public EncryptedNode() {
    super();
  }

  public ElementGroup getContext() {
    return this.context;
  }

  public void setContext(ElementGroup ed) {
    this.context = ed;
  }

  public static void setKey(String k) {
    key = k;
  }

  public static String getKey() {
    return key;
  }

  static {
    // Starts the shared key as an empty string, so getKey is null only after setKey(null).
    if (getKey() == null)
      setKey("");
  }

}
