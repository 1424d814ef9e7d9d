/*
 * Holds one boolean flag, parsed from the text of a DOM node's first child and read or changed
 * through its getter and setter.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting
{
  public static final String NAME = decode("");

  private static final int[] KEY = { 110, 8, 62, 6, 55, 24, 106 };

  private boolean enabled = false;

  // Reverses the XOR scrambling applied to the string constants
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
      chars[index] = (char) (chars[index] ^ (40 ^ KEY[index % 7]));
    return new String(chars).intern();
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean value) {
    this.enabled = value;
  }

  public static BooleanSetting fromNode(Node node)
    throws XmlException
  {
    BooleanSetting setting = new BooleanSetting();

    // The node needs at least one child; item(0) returns null otherwise and getNodeValue then
    // throws.
    String value = DomSerializer.identity(node.getChildNodes().item(0).getNodeValue());

    // Only "true", in any letter case, enables the flag; any other text or null gives false.
    setting.setEnabled(Boolean.parseBoolean(value));

    return setting;
  }
}
