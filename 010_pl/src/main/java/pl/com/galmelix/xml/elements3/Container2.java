/*
 * Maps a DOM element to an object with an optional ItemContainer and SourceElement, and writes it
 * back out as bytes. parse checks the node's local name against NAMES[4], stores the node, and
 * scans its direct children, passing matching ones to ItemContainer.fromNode and
 * SourceElement.parse. serialize uses one XmlWriter and appends each nested object's own bytes
 * between a prefixed write at the start and an open-tag write for NAMES[4] at the end. NAMES is
 * filled once in the static initializer, before either method can run.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container2 extends XmlNodeBase
{
   private static final String[] NAMES;
   public static final String TAG_NAME;

   static
   {
      // decodes the string table: two segments of length-prefixed entries, each with its own key
      String[] s = new String[5];
      // idx counts the filled slots of s, so s must hold every entry of both segments or the store
      // below throws ArrayIndexOutOfBoundsException.
      int idx = 0;
      String src = "";
      int n = src.length();
      char k = '\f';
      int i = -1;
      int key = 124;
      boolean lastSegment = false;
      while (true)
      {
         i++;
         // k is the length of the current entry; i was just advanced past the length character, so
         // the substring starts at the entry's first character.
         char[] d = src.substring(i, i + k).toCharArray();
         int u = 0;
         do
         {
            int mask;
            // Each character is XORed with key ^ mask, and mask cycles through seven constants by
            // position; in the first segment, for example, position 0 uses 124 ^ 102 = 26.
            switch (u % 7)
            {
            case 0:
               mask = 102;
               break;
            case 1:
               mask = 16;
               break;
            case 2:
               mask = 56;
               break;
            case 3:
               mask = 28;
               break;
            case 4:
               mask = 111;
               break;
            case 5:
               mask = 60;
               break;
            default:
               mask = 55;
               break;
            }
            d[u] = (char) (d[u] ^ (key ^ mask));
            u++;
         }
         while (u < d.length);
         s[idx++] = (new String(d)).intern();
         // i now points at the next length character; when the first segment runs out, the loop
         // switches once to the second segment with a new length and key, then stops when that one
         // ends.
         if ((i += k) < n)
            k = src.charAt(i);
         else if (!lastSegment)
         {
            src = "";
            n = src.length();
            k = '\u0014';
            i = -1;
            key = 56;
            lastSegment = true;
         }
         else
            break;
      }
      NAMES = s;
      TAG_NAME = NAMES[4];
   }

   private ItemContainer itemContainer;

   private SourceElement sourceElement;

   public ItemContainer getItemContainer()
   {
      return itemContainer;
   }

   public void setItemContainer(ItemContainer itemContainer)
   {
      this.itemContainer = itemContainer;
   }

   public SourceElement getSourceElement()
   {
      return sourceElement;
   }

   public void setSourceElement(SourceElement sourceElement)
   {
      this.sourceElement = sourceElement;
   }

   public static Container2 parse(Node node) throws Exception
   {
      if ((node.getLocalName()).equals(NAMES[4]))
      {
            Container2 container2 = new Container2();
            container2.setNode(node);
            NodeList list = node.getChildNodes();
            int limit = list.getLength();
            for (int i = 0;  i < limit; i++)
            {
               Node child = list.item(i);
               String localName = child.getLocalName();
               // Nodes such as text have a null local name and are skipped.
               if (null == localName)
                  continue;
               // Each match overwrites the field, so if a name repeats, the last such child wins;
               // children with any other name are ignored.
               if (localName.equals(NAMES[2]))
                  container2.setItemContainer(ItemContainer.fromNode(list.item(i)));
               else
                  if (localName.equals(NAMES[0]))
                     container2.setSourceElement(SourceElement.parse(list.item(i)));
            }
            return container2;
      }
      else
         throw new XmlException(NAMES[1]);
   }

   public byte[] serialize(String colon, String aliasPrefix)
   {
       // The same colon and aliasPrefix are passed to the nested serializers, so all parts are
       // written with one setting.
       XmlWriter writer = new XmlWriter(colon, aliasPrefix);
       writer.writePrefixed(NAMES[3], valid);
       // A null child adds no bytes.
       if (null != itemContainer)
          writer.writeRawBytes(itemContainer.serialize(colon,
             aliasPrefix));
       if (null != sourceElement)
          writer.writeRawBytes(sourceElement.encode(colon,
             aliasPrefix));
       writer.writeOpenTag(NAMES[4]);
       return writer.getOutput();
   }
}
