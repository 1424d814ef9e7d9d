package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class ToggleSetting {

  private boolean enabled = false;

  /**
   * Checks whether this Setting is currently enabled.
   *
   * @return <b>true</b> if this Setting is currently enabled, <b>false</b> otherwise.
   */
  public boolean getEnabled() {
    return enabled;
  }

  /**
   * Sets this Setting's state.
   *
   * @param enabled if <b>true</b> this Setting will become enabled,
   * if <b>false</b> this Setting will be disabled.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Creates a ToggleSetting instance from the given XML configuration file part.
   *
   * @param node the parent node of this Setting's value.
   * @return newly created Setting instance.
   * @throws XmlException on any XML parsing error.
   */
   public static ToggleSetting fromXml(Node node)
           throws XmlException {

    ToggleSetting result = new ToggleSetting();

    String value = node.getChildNodes().item(0).getNodeValue();
    value = XmlSerializer.passThrough(value);

    result.setEnabled(Boolean.parseBoolean(value));

    return result;
  }

    public static final String marker;

    // decodes the obfuscated constant
    static
    {
        char[] temp = "".toCharArray();
        int index = 0;
        int keybyte = 16;
        do
        {
            char ch = temp[index];
            int seed;
            switch(index%7)
            {
                default:
                    seed = 96;
                    break;
                case 0:
                    seed = 21;
                    break;
                case 1:
                    seed = 103;
                    break;
                case 2:
                    seed = 17;
                    break;
                case 3:
                    seed = 105;
                    break;
                case 4:
                    seed = 96;
                    break;
                case 5:
                    seed = 122;
                    break;
            }
            temp[index++] = (char)(ch ^ (keybyte^seed));
        } while(index < temp.length);
        marker = new String(temp).intern();
    }

}
