/*
 * Builds a ContentElement from a DOM node whose local name must match a decoded string. It stores
 * the node and its index and, only when TextElement's shared state is nonzero, a key name from the
 * node's first child text. encryptBytes hands a fixed decoded prefix to the inherited
 * encryptBytesWithPrefix. The static block decodes three strings when the class initializes.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class ContentElement extends AbstractXmlEngine {
   public static final String elementName;
   private static final String[] strings;

   @Override
   public byte[] encryptBytes(String fileName, String baseUri, String dir) {
      // strings[2] is passed as the prefix, while fileName, baseUri and dir go through unchanged.
      return this.encryptBytesWithPrefix(fileName, strings[2], baseUri, dir);
   }

   public static ContentElement parse(Node node, int nodeIndex) throws XmlException {
      int state = TextElement.getState();
      String localName = node.getLocalName();
      boolean matches = localName.equals(strings[1]);
      if (!matches) {
         throw new XmlException(strings[0]);
      } else {
         ContentElement element = new ContentElement();
         element.setNode(node);
         element.setIndex(nodeIndex);
         Node item = node.getChildNodes().item(0);
         String keyName = "";
         // With a zero state the element is returned before setKeyName is called, so the key name
         // keeps the inherited field's current value.
         if (state == 0) {
            return element;
         }
         // A missing child or a null node value leaves the key name as the empty string.
         if (item != null && item.getNodeValue() != null) {
            keyName = XmlSerializer.passThrough(item.getNodeValue());
         }

         element.setKeyName(keyName);
         return element;
      }
   }

   // Reverses the XOR encoding of one stored chunk.
   private static String decode(String chunk) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 5;
               break;
            case 1:
               key = 113;
               break;
            case 2:
               key = 17;
               break;
            case 3:
               key = 33;
               break;
            case 4:
               key = 41;
               break;
            case 5:
               key = 94;
               break;
            default:
               key = 29;
               break;
         }
         // The mask is 91 ^ key, with key cycling over seven values by index % 7. At index 0 that
         // is 91 ^ 5 = 94.
         chars[index] = (char) (chars[index] ^ (91 ^ key));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   // Strings are stored as encoded chunks, each preceded by its length.
   static {
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // '!' is 33, so the first chunk spans chars 0 to 32 and the next length char sits at 33.
      char chunkLength = '!';
      int pos = -1;
      while (true) {
         pos++;
         decoded[count++] = decode(packed.substring(pos, pos + chunkLength));
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
         } else {
            break;
         }
      }
      strings = decoded;
      elementName = strings[1];
   }
}
