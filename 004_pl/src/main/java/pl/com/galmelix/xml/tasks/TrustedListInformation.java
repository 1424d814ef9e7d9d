/*
 * Stores three wrapper records for trusted-list information and writes a short XML fragment. A
 * static initializer fills a two-entry string table with the same segment-and-XOR scheme, using
 * key 60 and a first segment of 22 chars. encodeXML writes only the prefixed entry with the
 * inherited modified value and the tag named by TAG_NAME. The three wrappers are kept only for
 * callers, through their getters and setters.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.tsl.Settings2;
import pl.com.galmelix.tsl.SeptRecord;
import pl.com.galmelix.tsl.LargeRecord;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class TrustedListInformation extends NodeHolder {
   private static final String[] STRINGS;
   public static final String TAG_NAME;
   private SeptRecord tlInfoWrapper;
   private Settings2 tsServiceProviderWrapper;
   private LargeRecord tsServiceWrapper;
   // Decodes the string table.
   static {
      String[] strings = new String[2];
      int count = 0;
      String encoded = "";
      int length = "".length();
      // Later segment lengths come from the char right after each segment, so the table ends when
      // offset reaches the encoded length.
      int segmentLength = 22;
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 108;
               break;
            case 1:
               mask = 1;
               break;
            case 2:
               mask = 73;
               break;
            case 3:
               mask = 37;
               break;
            case 4:
               mask = 29;
               break;
            case 5:
               mask = 116;
               break;
            default:
               mask = 48;
            }

            // The mask cycles every 7 chars; for example, index 9 uses the mask of index 2, which
            // is 73, XORed with 60.
            chars[index] = (char)(chars[index] ^ (60 ^ mask));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         if((offset += segmentLength) >= length) {
            break;
         }

         segmentLength = encoded.charAt(offset);
      }

      STRINGS = strings;
      TAG_NAME = STRINGS[0];
   }

   public byte[] encodeXML(String prefix, String namespace) {
      XmlWriter writer = new XmlWriter(prefix, namespace);
      String[] strings = STRINGS;
      writer.writePrefixed(strings[1], this.modified);
      // The wrapper fields are not written here, so the output does not change whatever the
      // setters store.
      writer.writeOpenTag(strings[0]);
      return writer.getOutput();
   }

   public SeptRecord getTlInfoWrapper() {
      return this.tlInfoWrapper;
   }

   public void setTlInfoWrapper(SeptRecord tlInfoWrapper) {
      this.tlInfoWrapper = tlInfoWrapper;
   }

   public Settings2 getTsServiceProviderWrapper() {
      return this.tsServiceProviderWrapper;
   }

   public void setTsServiceProviderWrapper(Settings2 tsServiceProviderWrapper) {
      this.tsServiceProviderWrapper = tsServiceProviderWrapper;
   }

   public LargeRecord getTsServiceWraper() {
      return this.tsServiceWrapper;
   }

   public void setTsServiceWraper(LargeRecord tsServiceWrapper) {
      this.tsServiceWrapper = tsServiceWrapper;
   }
}
