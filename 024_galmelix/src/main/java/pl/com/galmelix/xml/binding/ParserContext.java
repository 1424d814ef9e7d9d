/*
 * Holds a Handler2 delegate for each instance and one key array shared by the whole class, which
 * the parsers check before scanning. The static block ensures that a two-slot array exists, unless
 * null is set later.
 */
package pl.com.galmelix.xml.binding;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class ParserContext
  extends XmlNodeBase
{
  protected Handler2 delegate = null;
  
  public Handler2 getDelegate() {
    return delegate;
  }
  
  public void setDelegate(Handler2 delegate) {
    this.delegate = delegate;
  }
  
  private static String[] sharedKeys;
  
  public static void setSharedKeys(String[] keys) {
    sharedKeys = keys;
  }
  
  public static String[] getSharedKeys() {
    return sharedKeys;
  }
  
  static {
    if (getSharedKeys() == null) {
      setSharedKeys(new String[2]);
    }
  }
}
