/*
 * Builds an ElementValue from a DOM element by taking the node value of its first child as the
 * value and one attribute, lower-cased, as the name. The strings it needs come from a small table
 * filled once at class load by XOR-decoding literals.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementValue extends BaseElement
{
   private String name = "";

   private String value;

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getValue()
   {
      return value;
   }

   public void setValue(String value)
   {
      this.value = value;
   }

   public static ElementValue decode(Node n) throws Exception
   {
      ElementValue returned = null;

      // getLocalName is null for nodes built without namespace support, and such nodes are
      // rejected with an XmlException.
      if (n.getLocalName() != null)
      {
         returned = new ElementValue();

         NamedNodeMap attributeMap = n.getAttributes();

         Node namedItem = attributeMap.getNamedItem(strings[1]);


         NodeList children = n.getChildNodes();

         Node child = children.item(0);

         // The element must have at least one child; for a text child the node value is the text
         // itself.
         String v = child.getNodeValue();

         // Value and name are set only while ControlFlags.bypass is false; otherwise the result
         // keeps name "" and value null.
         if (!ControlFlags.bypass)
         {
            returned.setValue(v);

            if (namedItem != null)
            {
               String name = namedItem.getNodeValue();
               returned.setName(name.toLowerCase());
            }
         }

      } else
      {
         throw new XmlException(strings[0]);
      }
      return returned;
   }

   private static final String[] strings;
   static
   {
      String[] dst = new String[2];
      dst[0] = decrypt("");
      dst[1] = decrypt("");
      strings = dst;
   }

   // Odwraca szyfrowanie tablicy napisów: XOR z pięcioma powtarzanymi kluczami
   private static String decrypt(String s)
   {
      // Each character is XORed with one of five keys chosen by its position modulo 5, so
      // positions 0 and 5 share a key, and the result is interned.
      char[] chars = s.toCharArray();
      int i = 0;
      do
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 57;
               break;
            case 1:
               key = 26;
               break;
            case 2:
               key = 45;
               break;
            case 3:
               key = 60;
               break;
            default:
               key = 99;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
