/*
 * Builds a ContainerSettings from a DOM node by finding a child element whose local name matches a
 * fixed tag and passing it to PathSettings.fromXml, whose result becomes the inner path setting
 * held in child. The tag names and the public marker are set by the static initializer, which runs
 * before any call to fromXml can parse.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class ContainerSettings {
  PathSettings child = null;

  /**
   * Returns the inner path setting.
   *
   * @return inner path setting.
   */
  public PathSettings getChild() {
    return child;
  }

  /**
   * Creates a ContainerSettings from the given XML configuration file part.
   *
   * @param node the parent node of this Setting.
   * @return newly created Setting instance.
   * @throws XmlException on any XML parsing error.
   */
  public static ContainerSettings fromXml(Node node)
      throws XmlException {

    ContainerSettings result = new ContainerSettings();

    // When Settings.isActive() is true, nodes with no local name, such as text between elements,
    // are skipped and the scan goes on; when it is false, the loop stops after the first child.
    boolean active = Settings.isActive();
    NodeList list = node.getChildNodes();

    String local;

    for(int i=0; i<list.getLength(); i++)
    {
        local = list.item(i).getLocalName();
        if(local == null && active)
        {
            continue;
        }

        // The first match wins: its subtree goes to PathSettings.fromXml and the loop stops, so
        // later matching elements are ignored; if nothing matches, child stays null.
        if(list.item(i).getLocalName().equals(tagNames[0]))
        {
            result.child = PathSettings.fromXml(list.item(i));
            break;
        }
        if(!active)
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
        String[] result = new String[2];
        int index = 0;
        int length = keyword.length();
        int ka = -1;
        int span = 20;
        int keybyte = 110;
        do
        {
            // ka starts at -1 with a fixed span of 20, so the first name has no length prefix; for
            // each later name the increment steps past the length character read below.
            ka++;
            char[] temp = keyword.substring(ka , ka+span).toCharArray();
            int index2 = 0;
            do
            {
                char ch = temp[index2];
                int seed;
                // Each char is XORed with keybyte^seed, and the seed repeats every 7 positions;
                // for example, position 0 gives 110^50 = 92 and position 8 (8%7=1) gives 110^97 =
                // 15.
                switch(index2%7)
                {
                    default:
                        seed = 52;
                        break;
                    case 0:
                        seed = 50;
                        break;
                    case 1:
                        seed = 97;
                        break;
                    case 2:
                        seed = 17;
                        break;
                    case 3:
                        seed = 114;
                        break;
                    case 4:
                        seed = 6;
                        break;
                    case 5:
                        seed = 101;
                        break;
                }
                temp[index2++] = (char)(ch ^ (keybyte^seed));
            } while(index2 < temp.length);
            result[index++] = new String(temp).intern();
            // ka now points at the next name's length character, or past the end of the text,
            // which ends the loop.
            ka += span;
            if (ka >= length)
            {
                break;
            }
            span = keyword.charAt(ka);
        } while (true);
        tagNames = result;
        marker = tagNames[1];
    }

}
