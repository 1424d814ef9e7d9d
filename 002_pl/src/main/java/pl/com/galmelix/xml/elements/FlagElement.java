package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class FlagElement extends AbstractSignatureElement {
   public static final String elementName;
   private boolean value = false;

   public boolean isValue() {
      return this.value;
   }

   public byte[] toBytes(String priv, String key) {
      return this.encodeSegment(elementName, priv, key);
   }

   public static FlagElement parse(Node node) throws XmlException {
      int[] keyTable = AbstractMessage.getKeyTable();
      if (node.getLocalName().equals(strings[1])) {
         FlagElement element = new FlagElement();
         element.setNode(node);
         Node t = node.getChildNodes().item(0);
         if (keyTable != null || t != null) {
            String text = XmlSerializer.passThrough(t.getNodeValue());

            if (keyTable == null) {
               element.setPrefix(text);
               if (text.equalsIgnoreCase(strings[3])) {
                  element.value = true;
               } else {
                  element.value = false;
               }

               return element;
            }

            element.value = false;
         }

         // no usable text node: fall back to the default content
         element.setPrefix(strings[2]);
         return element;
      } else {
         throw new XmlException(strings[4]);
      }
   }

   private static final String[] strings;

   // decodes the packed string table
   static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u000b';
      int pos = -1;
      int key = 106;
      boolean lastPart = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;

         do {
            char c = chars[i];
            switch(i % 7) {
            case 0:
               c ^= key ^ 28;
               break;
            case 1:
               c ^= key ^ 19;
               break;
            case 2:
               c ^= key ^ 46;
               break;
            case 3:
               c ^= key ^ 99;
               break;
            case 4:
               c ^= key ^ 7;
               break;
            case 5:
               c ^= key ^ 114;
               break;
            default:
               c ^= key ^ 87;
            }

            chars[i] = c;
            ++i;
         } while(i < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\u0004';
         pos = -1;
         key = 7;
         lastPart = true;
      }

      strings = decoded;
      elementName = strings[0];
   }
}
