package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderSettings {
  private Provider provider        = null;

  /**
   * @return current Provider instance.
   */
  public Provider getProvider() {
    return provider;
  }

  /**
   * Sets the Provider instance for this setting.
   * @param provider new Provider instance.
   */
  public void setProvider(Provider provider) {
    this.provider = provider;
  }

  public byte[] serialize(String encoding) throws Exception {
    XmlWriter xw = new XmlWriter("", encoding);
    String[] local = tagNames;
    xw.writePrefixed(local[1], true);
    xw.writeEscaped(provider.serialize(encoding));
    xw.writeOpenTag(local[0]);

    return xw.getOutput();
  }

  /**
   * Creates a ProviderSettings instance from the given XML configuration file part.
   * @param node the parent node of this Setting.
   * @return newly created Setting instance.
   * @throws XmlException on any XML parsing error.
   */
  public static ProviderSettings fromXml(Node node)
      throws XmlException {

    ProviderSettings result = new ProviderSettings();
    NodeList list = node.getChildNodes();
    boolean local = Settings.isActive();
    for(int i=0; i<list.getLength(); i++)
    {
      if(list.item(i).getLocalName() == null && local)
      {
        continue;
      }
      if(list.item(i).getLocalName().equals(tagNames[2]))
      {
        result.setProvider(Provider.fromXml(list.item(i)));
      }
      if(!local)
      {
        break;
      }
    }

    return result;
  }

  private static final String[] tagNames;

  public static final String marker;

    // decodes the obfuscated tag names; each name after the first is preceded by its length
    static
    {
        String keyword = "";
        int length = keyword.length();
        int ka = 7;
        int k2 = -1;
        String result[] = new String[3];
        int index = 0;
        int keybyte = 51;
        do
        {
            k2++;
            char[] temp = keyword.substring(k2 , k2+ka).toCharArray();
            int span = 0;
            do
            {
                char ch = temp[span];
                int seed;
                switch(span%7)
                {
                    default:
                        seed = 81;
                        break;
                    case 0:
                        seed = 61;
                        break;
                    case 1:
                        seed = 83;
                        break;
                    case 2:
                        seed = 6;
                        break;
                    case 3:
                        seed = 59;
                        break;
                    case 4:
                        seed = 115;
                        break;
                    case 5:
                        seed = 55;
                        break;
                }
                temp[span++] = (char)(ch ^ (keybyte^seed));
            } while(span < temp.length);
            result[index++] = new String(temp).intern();
            k2 += ka;
            if (k2 >= length)
            {
                break;
            }
            ka = keyword.charAt(k2);
        } while (true);
        tagNames = result;
        marker = tagNames[0];
    }
}
