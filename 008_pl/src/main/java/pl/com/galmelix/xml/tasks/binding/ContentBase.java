/*
 * Abstract base for binding classes. It holds an optional ResultTypeParser extension and a static
 * prefix that is shared by every subclass, and Message and EncodedContent check that prefix before
 * reading child nodes.
 */
package pl.com.galmelix.xml.tasks.binding;

import pl.com.galmelix.xml.XmlBase;

public abstract class ContentBase extends XmlBase {

  protected ResultTypeParser extension = null;

  public ResultTypeParser getExtension() {
    return extension;
  }

  public void setExtension(final ResultTypeParser new_val) {
    this.extension = new_val;
  }

  private static String prefix;
  static {
    if (getPrefix() != null) {
      setPrefix("");
    }
  }

  public static void setPrefix(String p) {
    prefix = p;
  }

  public static String getPrefix() {
    return prefix;
  }
}
