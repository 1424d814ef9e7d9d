/*
 * Holds one boolean that stays false until it is set. parse fills it from the text of an XML
 * node's first child, and a label string is built once when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanFlagSetting {
   private boolean enabled;
   public static final String label;


   public BooleanFlagSetting() {
      this.enabled = false;
   }

   public boolean getEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public static BooleanFlagSetting parse(Node node) throws XmlException {
      BooleanFlagSetting setting = new BooleanFlagSetting();
      // Boolean.parseBoolean returns true only for "true", in any letter case, and false for any
      // other text. A node with no children makes item(0) null and throws NullPointerException.
      setting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()))).booleanValue());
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
               mask = 25;
               break;
            case 1:
               mask = 100;
               break;
            case 2:
               mask = 76;
               break;
            case 3:
               mask = 78;
               break;
            case 4:
               mask = 47;
               break;
            case 5:
               mask = 76;
               break;
            default:
               mask = 11;
         }

         // Each char is XORed with 108 XOR a mask that repeats every seven chars. For example,
         // index 8 takes mask 100, so its key is 108 ^ 100 = 8.
         chars[index] = (char)(chars[index] ^ (108 ^ mask));
         ++index;
      } while(index < chars.length);

      label = new String(chars).intern();
   }
}
