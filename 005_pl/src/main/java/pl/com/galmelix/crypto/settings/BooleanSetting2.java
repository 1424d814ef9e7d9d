/*
 * Wraps one boolean, false until set, that parse takes from the text of an XML node's first child.
 * A label string is fixed once when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting2 {
   private boolean enabled;
   public static final String label;


   public BooleanSetting2() {
      this.enabled = false;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean getEnabled() {
      return this.enabled;
   }

   public static BooleanSetting2 parse(Node node) throws XmlException {
      BooleanSetting2 setting = new BooleanSetting2();
      // Only "true", in any case, sets the flag, and any other text leaves it false. A node with
      // no children makes item(0) null and throws NullPointerException.
      setting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(XmlSerializer.identity(node.getChildNodes().item(0).getNodeValue()))).booleanValue());
      return setting;
   }

   static {
      // Decodes the obfuscated label in place.
      char[] chars = "".toCharArray();
      int index = 0;
      do {
         int mask;
         switch(index % 7) {
            case 0:
               mask = 35;
               break;
            case 1:
               mask = 27;
               break;
            case 2:
               mask = 6;
               break;
            case 3:
               mask = 32;
               break;
            case 4:
               mask = 126;
               break;
            case 5:
               mask = 15;
               break;
            default:
               mask = 54;
         }

         // The key for each char is 27 XOR a mask picked by index mod 7. For example, index 0 uses
         // mask 35, giving 27 ^ 35 = 56.
         chars[index] = (char)(chars[index] ^ (27 ^ mask));
         ++index;
      } while(index < chars.length);

      label = new String(chars).intern();
   }
}
