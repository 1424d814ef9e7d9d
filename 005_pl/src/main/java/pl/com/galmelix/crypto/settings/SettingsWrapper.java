/*
 * Scans an XML node's children for the element whose local name equals tagNames[1] and keeps it,
 * parsed as a SettingsSection, so getChild returns that section or null when none matched. The tag
 * names and the label come from one packed string that is unpacked at class load. The result of
 * Settings.getXmlNodes decides whether the scan covers all children or stops after the first.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SettingsWrapper {
   SettingsSection child = null;
   private static final String[] tagNames;
   public static final String label;


   public SettingsSection getChild() {
      return this.child;
   }

   public static SettingsWrapper parse(Node node) throws XmlException {
      XmlNodeBase[] nodes = Settings.getXmlNodes();
      SettingsWrapper wrapper = new SettingsWrapper();
      NodeList childNodes = node.getChildNodes();
      int index = 0;

      while(index < childNodes.getLength()) {
         String localName = childNodes.item(index).getLocalName();
         // When getXmlNodes returns non-null, children with a null local name, such as text nodes,
         // are skipped. For example, with children [text, matching element], index 0 is passed
         // over and index 1 is parsed and returned.
         if(nodes == null || localName != null) {
            if(localName.equals(tagNames[1])) {
               wrapper.child = SettingsSection.parse(childNodes.item(index));
               if(nodes != null) {
                  return wrapper;
               }
            }
         }

         ++index;
         // When getXmlNodes returns null, only the first child is examined before returning.
         if(nodes == null) {
            return wrapper;
         }
      }

      return wrapper;
   }

   static {
      // Decodes the obfuscated tag names packed in one string.
      String[] names = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char partLength = '\t';
      int position = -1;

      while(true) {
         // Each part starts one char after position, and the char at position holds the part's
         // length. The first part spans chars 0 to 8; position then moves to 9, charAt(9) gives
         // the next length, and the next part starts at 10.
         ++position;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch(index % 7) {
               case 0:
                  mask = 48;
                  break;
               case 1:
                  mask = 81;
                  break;
               case 2:
                  mask = 75;
                  break;
               case 3:
                  mask = 43;
                  break;
               case 4:
                  mask = 26;
                  break;
               case 5:
                  mask = 103;
                  break;
               default:
                  mask = 123;
            }

            chars[index] = (char)(chars[index] ^ (86 ^ mask));
            ++index;
         } while(index < chars.length);

         names[count++] = new String(chars).intern();
         position += partLength;
         if(position >= packedLength) {
            break;
         }

         partLength = packed.charAt(position);
      }

      tagNames = names;
      label = tagNames[0];
   }
}
