/*
 * Builds an AttributedElement from a DOM node whose local name must match one of the class's
 * decoded strings. It records the node, its index, an optional ChildElement read from an
 * attribute, and a key name taken from the node's first child text. Which of these it reads
 * depends on the static state held by TextElement: a nonzero state reads the attribute and the
 * text, while zero leaves the key name empty and resets the base URI. The static block decodes
 * every constant before any method can run.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.ChildElement;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class AttributedElement extends AbstractXmlEngine {
   public static final String elementName;
   public static final String attributeName;
   protected ChildElement attribute;
   private static final String[] strings;

   /**
    * Throws XmlException when the local name differs. Otherwise every path ends by setting a key
    * name, which is empty when the state is zero or the node has no first child.
    */
   public static AttributedElement parse(Node n, int i) throws XmlException {
      int state = TextElement.getState();
      String localName = n.getLocalName();
      boolean matches = localName.equals(strings[4]);
      if (!matches) {
         throw new XmlException(strings[1]);
      } else {
         AttributedElement element = new AttributedElement();
         element.setNode(n);
         element.setIndex(i);
         NamedNodeMap attributes = n.getAttributes();
         // This attribute's presence only gates the read; the value given to
         // ChildElement.fromString is looked up under a different decoded name, strings[2].
         Node na = attributes.getNamedItem(strings[3]);
         Node parent = na;
         if (state != 0) {
            if (na != null) {
               element.setAttribute(ChildElement.fromString(attributes.getNamedItem(strings[2]).getNodeValue()));
            }
            // With a nonzero state the text comes from the element itself, so parent moves off the
            // attribute node to n.
            parent = n;
         }

         Node content = parent.getChildNodes().item(0);
         String name;
         if (state != 0) {
            if (content != null) {
               name = XmlSerializer.passThrough(content.getNodeValue());
               element.setKeyName(name);
               return element;
            }
         } else {
            AbstractXmlNode.setBaseUri("");
         }

         name = "";
         element.setKeyName(name);
         return element;
      }
   }

   /**
    * Both overrides read and write the inherited keyName field directly, with no extra checks.
    */
   @Override
   public String getKeyName() {
      return this.keyName;
   }

   @Override
   public void setKeyName(String keyName) {
      this.keyName = keyName;
   }

   public ChildElement getAttribute() {
      return this.attribute;
   }

   public void setAttribute(ChildElement attribute) {
      this.attribute = attribute;
   }

   // Reverses the XOR encoding of one stored chunk.
   private static String decode(String chunk, int seed) {
      // Each char is XORed with seed ^ key, where key cycles through seven values by index % 7.
      // Because XOR undoes itself, the same call restores the original. At index 8 with seed 126,
      // 8 % 7 = 1 selects key 34, giving a mask of 126 ^ 34 = 92.
      char[] chars = chunk.toCharArray();
      int index = 0;
      // The body runs before the length test, so the first char is processed without a prior
      // bounds check.
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 3;
               break;
            case 1:
               key = 34;
               break;
            case 2:
               key = 107;
               break;
            case 3:
               key = 74;
               break;
            case 4:
               key = 61;
               break;
            case 5:
               key = 109;
               break;
            default:
               key = 75;
               break;
         }
         chars[index] = (char) (chars[index] ^ (seed ^ key));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   // Strings are stored as encoded chunks, each preceded by its length,
   // in two groups that use different seeds.
   static {
      // Holds five results. count keeps running across both groups, so the second group fills the
      // slots after the first.
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\b';
      // Starting at -1 lets the increment at the loop head land on the first chunk at 0 and later
      // step past each length char. With length 8, the chunk is chars 0 to 7, pos becomes 8, the
      // char at 8 gives the next length, and the next chunk starts at 9.
      int pos = -1;
      while (true) {
         pos++;
         decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 126);
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
         } else {
            break;
         }
      }

      packed = "";
      packedLength = "".length();
      chunkLength = '\f';
      pos = -1;
      while (true) {
         pos++;
         // The second group decodes with seed 9 instead of 126, so its masks differ from the first
         // group's.
         decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 9);
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
         } else {
            break;
         }
      }

      strings = decoded;
      elementName = strings[0];
      attributeName = strings[2];
   }
}
