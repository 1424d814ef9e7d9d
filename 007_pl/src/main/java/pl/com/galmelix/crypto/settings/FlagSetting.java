package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class FlagSetting {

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
   * Creates a FlagSetting instance from the given XML configuration file part.
   *
   * @param node the parent node of this Setting's value.
   * @return newly created Setting instance.
   * @throws XmlException on any XML parsing error.
   */
   public static FlagSetting fromXml(Node node)
           throws XmlException {

    FlagSetting result = new FlagSetting();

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
        int keybyte = 27;
        do
        {
            char ch = temp[index];
            int seed;
            switch(index%7)
            {
                default:
                    seed = 126;
                    break;
                case 0:
                    seed = 99;
                    break;
                case 1:
                    seed = 34;
                    break;
                case 2:
                    seed = 83;
                    break;
                case 3:
                    seed = 28;
                    break;
                case 4:
                    seed = 91;
                    break;
                case 5:
                    seed = 119;
                    break;
            }
            temp[index++] = (char)(ch ^ (keybyte^seed));
        } while(index < temp.length);
        marker = new String(temp).intern();
    }

}
