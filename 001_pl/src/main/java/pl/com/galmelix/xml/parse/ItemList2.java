/*
 * ItemList2 turns an XML element into a list of TextNode items and writes that list back as bytes.
 * parse keeps only the child elements whose local name equals one entry of the static string table
 * and parses each with TextNode.parse. serialize writes a prefixed entry with the inherited valid
 * value, then each item's bytes in list order, then TAG_NAME. Both methods call Util.getFlags()
 * and take their normal path when it returns null. The static initializer fills the string table
 * that supplies every tag and message used here.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList2 extends NodeBase {
   public static final String TAG_NAME;
   /**
    * Items in document order. serialize iterates this list without a null check, so it must be set
    * by parse or setItems first.
    */
   private ArrayList<TextNode> items;
   private static final String[] strings;

   public ArrayList<TextNode> getItems() {
      return this.items;
   }

   public void setItems(ArrayList<TextNode> items) {
      this.items = items;
   }

   public static ItemList2 parse(Node node) throws Exception {
      String[] flags = Util.getFlags();
      if(node.getLocalName() == null) {
         // An element without a local name, such as a node built without namespace support, is
         // refused with this exception.
         throw new XmlEngineException(strings[3]);
      } else {
         ItemList2 itemList = new ItemList2();
         ArrayList list = new ArrayList();
         NodeList childNodes = node.getChildNodes();
         int index = 0;
         // checkNext true means the next step is the bounds test, and false means the current
         // child is examined. Each pass through the bottom of the loop moves index forward and
         // returns to the test.
         boolean checkNext = flags == null;

         while(true) {
            if(checkNext) {
               if(index < childNodes.getLength()) {
                  checkNext = false;
                  continue;
               }

               itemList.setItems(list);
               if(flags == null) {
                  return itemList;
               }
            }

            if(!checkNext) {
               boolean matches;
               String localName = childNodes.item(index).getLocalName();
               // Text, comment and other unnamed children give a null local name and are skipped
               // before equals is called.
               if(flags == null && localName == null) {
                  matches = false;
               } else {
                  if(flags == null) {
                     localName = childNodes.item(index).getLocalName();
                  }

                  matches = localName.equals(strings[1]);
               }

               if(matches) {
                  Node child = childNodes.item(index);
                  // Each matching element is parsed on its own. An exception from TextNode.parse
                  // leaves this method, and no partial list is stored.
                  list.add(TextNode.parse(child));
               }
            }

            ++index;
            checkNext = true;
         }
      }
   }

   public byte[] serialize(String namespace, String prefix) {
      XmlWriter writer = new XmlWriter(namespace, prefix);
      String[] flags = Util.getFlags();
      writer.writePrefixed(strings[0], this.valid);
      Iterator iterator = this.items.iterator();
      // The loop alternates between checking hasNext and taking the next item. When no items
      // remain, it writes TAG_NAME and returns the output, so an empty list gives just the
      // prefixed entry and the tag.
      boolean checkNext = flags == null;

      while(true) {
         Object item;
         if(checkNext) {
            if(iterator.hasNext()) {
               checkNext = false;
               continue;
            }

            writer.writeOpenTag(strings[2]);
            item = writer.getOutput();
            if(flags == null) {
               return (byte[])item;
            }
         } else {
            item = iterator.next();
         }

         // Each item's bytes use the same namespace and prefix as this list and are added without
         // changes.
         writer.writeRawBytes(((TextNode)item).serialize(namespace, prefix));
         checkNext = true;
      }
   }

   static {
      // decodes the string table from two blocks of length-prefixed parts
      String[] table = new String[4];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first part's length comes from this constant, and every later part's length is the
      // char that precedes it.
      char partLength = 8;
      int position = -1;
      int key = 110;
      boolean lastBlock = false;

      while(true) {
         ++position;
         // For example, with position 0 and partLength 8 this takes chars 0..7. Then position += 8
         // points at the next length char, and the ++ at the top of the loop skips it.
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 92;
               break;
            case 1:
               mask = 18;
               break;
            case 2:
               mask = 105;
               break;
            case 3:
               mask = 11;
               break;
            case 4:
               mask = 81;
               break;
            case 5:
               mask = 101;
               break;
            default:
               mask = 110;
               break;
            }

            // The XOR key for each char is key ^ mask, and mask repeats its seven values as index
            // grows.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         table[count++] = new String(chars).intern();
         if((position += partLength) < dataLength) {
            partLength = data.charAt(position);
         } else if(lastBlock) {
            break;
         } else {
            // Switching to the second block resets position to -1 and sets a new starting length
            // and key. The loop stops after that block's last part.
            data = "";
            dataLength = data.length();
            partLength = 8;
            position = -1;
            key = 117;
            lastBlock = true;
         }
      }

      // Four slots must match the total number of parts in both blocks. TAG_NAME can only be read
      // from the table after it is complete.
      strings = table;
      TAG_NAME = strings[2];
   }
}
