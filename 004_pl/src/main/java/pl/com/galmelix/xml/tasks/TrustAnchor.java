/*
 * Holds a TrustedList and writes it out as XML bytes. A static initializer fills a two-entry
 * string table with the same segment-and-XOR scheme, using one fixed key. encodeXML writes a
 * prefixed entry carrying the inherited modified value, then the list's own encoding, then a tag
 * named by TAG_NAME.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.trustedlist.TrustedList;

public class TrustAnchor extends NodeHolder {
   private static final String[] STRINGS;
   public static final String TAG_NAME;
   private TrustedList trustedList;
   // Decodes the string table.
   static {
      String[] strings = new String[2];
      int count = 0;
      String encoded = "";
      int length = "".length();
      // The first segment has 11 chars; after that, the char following each segment gives the next
      // segment's length.
      int segmentLength = 11;
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 45;
               break;
            case 1:
               mask = 116;
               break;
            case 2:
               mask = 35;
               break;
            case 3:
               mask = 24;
               break;
            case 4:
               mask = 99;
               break;
            case 5:
               mask = 3;
               break;
            default:
               mask = 53;
            }

            // Here the key is fixed at 54 for every segment.
            chars[index] = (char)(chars[index] ^ (54 ^ mask));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         if((offset += segmentLength) >= length) {
            break;
         }

         segmentLength = encoded.charAt(offset);
      }

      STRINGS = strings;
      TAG_NAME = STRINGS[1];
   }

   public byte[] encodeXML(String prefix, String namespace) {
      XmlWriter writer = new XmlWriter(prefix, namespace);
      // When the flag is false, the output holds only the prefixed entry, and the list is not
      // written.
      boolean enabled = DataObject.isEnabled();
      writer.writePrefixed(STRINGS[0], this.modified);
      if(!enabled) {
         return writer.getOutput();
      } else {
         // With no list attached, only the prefixed entry and the closing tag are written.
         if(this.trustedList != null) {
            writer.writeRawBytes(this.trustedList.encode(prefix + "", namespace));
         }

         writer.writeOpenTag(STRINGS[1]);
         return writer.getOutput();
      }
   }

   public TrustedList getTrustedList() {
      return this.trustedList;
   }

   public void setTrustedList(TrustedList trustedList) {
      this.trustedList = trustedList;
   }
}
