/*
 * Wraps one text value read from or written as a named XML element. The static block fills a
 * three-entry string table: entry 2 is the element name that parse accepts and that tableName
 * exposes, entry 0 is passed to encryptElement, and entry 1 is the exception message. parse reads
 * the node's first child text only while Message holds a non-null key.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TextValue extends TransformBase {
   public static final String tableName;
   private static final String[] table;

   // decodes the packed string table with key 48
   static {
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\t';
      int position = -1;
      int xorKey = 48;

      while (true) {
         position++;
         // position first skips the length character, so each segment is the segmentLength
         // characters that follow it.
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 53;
                  break;
               case 1:
                  mask = 16;
                  break;
               case 2:
                  mask = 18;
                  break;
               case 3:
                  mask = 83;
                  break;
               case 4:
                  mask = 39;
                  break;
               case 5:
                  mask = 94;
                  break;
               default:
                  mask = 75;
                  break;
            }
            // The mask repeats every seven characters, so characters 0 and 7 of a segment use the
            // same mask, combined with xorKey.
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         // The character right after a segment holds the next segment's length, so the loop stops
         // once no such character remains.
         if (position >= packedLength) {
            break;
         }
         segmentLength = packed.charAt(position);
      }

      table = decoded;
      tableName = table[2];
   }

   public byte[] encrypt(String prefix, String namespace) {
      return encryptElement(table[0], prefix, namespace);
   }

   public TextValue(String value) {
      this.value = value;
   }

   public TextValue() {
   }

   public static TextValue parse(Node node) throws XmlException {
      String key = Message.getKey();
      // The node must have a local name, because equals is called on it directly.
      if (node.getLocalName().equals(table[2])) {
         TextValue textValue = new TextValue();
         textValue.load(node);
         Node firstChild = node.getChildNodes().item(0);
         // An element with no child, or any element read while the Message key is null, is given
         // the value "" instead.
         if (key != null && firstChild != null) {
            textValue.setValue(DomSerializer.identity(firstChild.getNodeValue()));
            return textValue;
         }

         textValue.setValue("");
         return textValue;
      } else {
         throw new XmlException(table[1]);
      }
   }

   private static XmlException rethrow(XmlException exception) {
      return exception;
   }
}
