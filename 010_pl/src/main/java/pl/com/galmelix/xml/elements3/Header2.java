/*
 * Represents an element whose only data is one optional attribute value. parse reads the attribute
 * NAMES[1] into value, and serialize writes NAMES[0], then the value as attribute NAMES[4] when
 * set, then NAMES[2] (TAG_NAME). The static initializer fills NAMES with its own length, key and
 * mask constants.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends XmlNodeBase
{
   private static final String[] NAMES;
   public static final String TAG_NAME;

   static
   {
      // decodes the string table: two segments of length-prefixed entries, each with its own key
      String[] s = new String[5];
      int idx = 0;
      String src = "";
      int n = src.length();
      char k = '\t';
      int i = -1;
      int key = 65;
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
               mask = 2;
               break;
            case 1:
               mask = 21;
               break;
            case 2:
               mask = 109;
               break;
            case 3:
               mask = 76;
               break;
            case 4:
               mask = 15;
               break;
            case 5:
               mask = 4;
               break;
            default:
               mask = 47;
               break;
            }
            // For example, the first character of the first segment is XORed with 65 ^ 2 = 67.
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
            // The second segment starts with an entry of length 28 and uses key 66.
            k = '\u001c';
            i = -1;
            key = 66;
            lastSegment = true;
         }
         else
            break;
      }
      NAMES = s;
      TAG_NAME = NAMES[2];
   }

   private String value;

   public String getValue()
   {
      return value;
   }

   public void setValue(String value)
   {
      this.value = value;
   }

   public static Header2 parse(Node node) throws Exception
   {
      // Any node with a local name is accepted, whatever that name is; a null local name raises
      // XmlException with message NAMES[3].
      if (null != node.getLocalName())
      {
         Header2 header2 = new Header2();
         // A missing attribute leaves value null, and serialize then omits the attribute.
         Node attr = node.getAttributes().getNamedItem(NAMES[1]);
         if (null != attr)
            header2.setValue(attr.getNodeValue());
         return header2;
      }
      else
         throw new XmlException(NAMES[3]);
   }

   public byte[] serialize(String colon, String aliasPrefix)
   {
      XmlWriter writer = new XmlWriter(colon, aliasPrefix);
      writer.writeIndented(NAMES[0]);
      // The value is written under NAMES[4], not under the NAMES[1] entry that parse reads.
      if (null != value)
         writer.writeAttribute(NAMES[4], value);
      writer.writeBlankLine(valid);
      writer.writeOpenTag(NAMES[2]);
      return writer.getOutput();
   }
}
