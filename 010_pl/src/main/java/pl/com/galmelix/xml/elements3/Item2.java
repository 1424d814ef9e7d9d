/*
 * Holds six strings read from a DOM element: one from an attribute and five from the text of named
 * child elements. parse checks the node's local name against NAMES[6], stores the node, reads the
 * attribute, then scans the direct children and sends each match to its setter. The sixth value is
 * lower-cased both when set and when read. The class has no serialize method.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Item2 extends XmlNodeBase
{
   private static final String[] NAMES;
   public static final String TAG_NAME;

   static
   {
      // decodes the string table: two segments of length-prefixed entries, each with its own key
      String[] s = new String[9];
      int idx = 0;
      String src = "";
      int n = src.length();
      char k = '\013';
      int i = -1;
      int key = 14;
      boolean lastSegment = false;
      while (true)
      {
         i++;
         char[] d = src.substring(i, i + k).toCharArray();
         int u = 0;
         do
         {
            int mask;
            switch (u % 7)
            {
            case 0:
               mask = 103;
               break;
            case 1:
               mask = 88;
               break;
            case 2:
               mask = 47;
               break;
            case 3:
               mask = 96;
               break;
            case 4:
               mask = 106;
               break;
            case 5:
               mask = 103;
               break;
            default:
               mask = 20;
               break;
            }
            // For example, the first character of the first segment is XORed with 14 ^ 103 = 105.
            d[u] = (char) (d[u] ^ (key ^ mask));
            u++;
         }
         while (u < d.length);
         s[idx++] = (new String(d)).intern();
         if ((i += k) < n)
            k = src.charAt(i);
         else if (!lastSegment)
         {
            src = "";
            n = src.length();
            // The second segment starts with an entry of length 13 and uses key 67.
            k = '\r';
            i = -1;
            key = 67;
            lastSegment = true;
         }
         else
            break;
      }
      NAMES = s;
      TAG_NAME = NAMES[7];
   }

   /**
    * Each field starts as an empty string, so a parsed item that lacks a child or the attribute
    * returns "" for that field, not null.
    */
   private String first = "";
   private String second = "";
   private String third = "";
   private String fourth = "";
   private String fifth = "";
   private String sixth = "";

   public String getFirst()
   {
      return first;
   }

   public void setFirst(String first)
   {
      this.first = first ;
   }

   public String getSecond()
   {
      return second;
   }

   public void setSecond(String second)
   {
      this.second = second ;
   }

   public String getThird()
   {
      return third;
   }

   public void setThird(String third)
   {
      this.third = third ;
   }

   public String getFourth()
   {
      return fourth;
   }

   public void setFourth(String fourth)
   {
      this.fourth = fourth ;
   }

   public String getFifth()
   {
      return fifth;
   }

   public void setFifth(String fifth)
   {
      this.fifth = fifth ;
   }

   public String getSixth()
   {
      // toLowerCase() uses the default locale, so the result can vary with the platform locale.
      return sixth.toLowerCase();
   }

   public void setSixth(String sixth)
   {
      // A null argument throws NullPointerException here.
      this.sixth = sixth.toLowerCase() ;
   }

   public static Item2 parse(Node node) throws Exception
   {
      String localName = node.getLocalName();
      // The node must have a non-null local name; a mismatch raises XmlException with message
      // NAMES[3].
      if (localName.equals(NAMES[6]))
      {
            Item2 item2 = new Item2();
            item2.setNode(node);
            // Only the attribute NAMES[8] feeds sixth; if it is absent, sixth stays "".
            Node attr = node.getAttributes().getNamedItem(NAMES[8]);
            if (null != attr)
               item2.setSixth(attr.getNodeValue());
            Node item = node;
            NodeList list = item.getChildNodes();
            int count = list.getLength();
            for (int i = 0; i < count; i++)
            {
               Node child = list.item(i);
               localName = child.getLocalName();
               if (null == localName)
                  continue;
               // Names map as NAMES[0] to fifth, NAMES[4] to second, NAMES[1] to fourth, NAMES[2]
               // to third and NAMES[5] to first. Each value is the first child node's value, so an
               // empty element makes item(0) return null and the call throw NullPointerException;
               // a repeated name keeps the last value.
               if (localName.equals(NAMES[0]))
                  item2.setFifth(list.item(i).getChildNodes().item(0).getNodeValue());
               else
                  if (localName.equals(NAMES[4]))
                     item2.setSecond(list.item(i).getChildNodes().item(0).getNodeValue());
                  else
                     if (localName.equals(NAMES[1]))
                        item2.setFourth(list.item(i).getChildNodes().item(0).getNodeValue());
                     else
                        if (localName.equals(NAMES[2]))
                           item2.setThird(list.item(i).getChildNodes().item(0).getNodeValue());
                        else
                           if (localName.equals(NAMES[5]))
                              item2.setFirst(list.item(i).getChildNodes().item(0).getNodeValue());
            }
            return item2;
      }
      else
         throw new XmlException(NAMES[3]);
   }
}
