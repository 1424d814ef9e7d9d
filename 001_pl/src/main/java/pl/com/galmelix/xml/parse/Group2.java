/*
 * Group2 turns an XML element into a list of ContainerParser children and turns that list back
 * into bytes. parse walks the element's DOM child nodes, keeps only those whose local name equals
 * one entry of the static string table, and converts each one through ContainerParser.fromNode.
 * serialize writes a prefixed entry with the inherited valid value, then each child's own
 * serialized bytes, then TAG_NAME. Both methods call Util.getFlags() and follow their normal path
 * when it returns null.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Group2 extends NodeBase {
   public static final String TAG_NAME;
   /**
    * Holds the children in document order. It stays null until parse or setChildren sets it, and
    * serialize then writes no child bytes.
    */
   private ArrayList<ContainerParser> children;
   private static final String[] strings;

   public ArrayList<ContainerParser> getChildren() {
      return this.children;
   }

   public void setChildren(ArrayList<ContainerParser> children) {
      this.children = children;
   }

   /**
    * A node without a local name makes this throw XmlEngineException with a message from the
    * string table; DOM level 1 nodes and non-element nodes have no local name.
    */
   public static Group2 parse(Node node) throws Exception {
      String[] flags = Util.getFlags();
      if(node.getLocalName() == null) {
         throw new XmlEngineException(strings[2]);
      } else {
         Group2 group = new Group2();
         ArrayList list = new ArrayList();
         NodeList childNodes = node.getChildNodes();
         int index = 0;
         // checkNext switches the loop between two steps: true means compare index with the child
         // count, false means handle childNodes.item(index) and then move to the next index.
         boolean checkNext = flags == null;

         while(true) {
            if(checkNext) {
               if(index < childNodes.getLength()) {
                  checkNext = false;
                  continue;
               }

               // The list is stored even when it is empty, so an element with no matching children
               // gets an empty list rather than null.
               group.setChildren(list);
               if(flags == null) {
                  return group;
               }
            }

            if(!checkNext) {
               boolean matches;
               String localName = childNodes.item(index).getLocalName();
               // Children without a local name, such as text or comment nodes, are skipped.
               // Elements whose name differs from the table entry are skipped too, so only
               // matching elements reach the list.
               if(flags == null && localName == null) {
                  matches = false;
               } else {
                  if(flags == null) {
                     localName = childNodes.item(index).getLocalName();
                  }

                  matches = localName.equals(strings[3]);
               }

               if(matches) {
                  Node child = childNodes.item(index);
                  list.add(ContainerParser.fromNode(child));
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
      if(flags == null) {
         if(this.children != null) {
            Iterator iterator = this.children.iterator();
            // As in parse, checkNext switches between testing hasNext and writing the next child,
            // and the loop breaks once the iterator is empty.
            boolean checkNext = true;

            while(true) {
               Object child;
               if(checkNext) {
                  if(!iterator.hasNext()) {
                     break;
                  }

                  checkNext = false;
               } else {
                  child = iterator.next();
                  // Each child serializes itself with the same namespace and prefix, and its bytes
                  // are copied unchanged into this writer's output.
                  writer.writeRawBytes(((ContainerParser)child).serialize(namespace, prefix));
                  checkNext = true;
               }
            }
         }

         // TAG_NAME is written after all child bytes, so it comes last in the returned output.
         writer.writeOpenTag(strings[1]);
      }

      return writer.getOutput();
   }

   static {
      // decodes the string table from two blocks of length-prefixed parts
      String[] table = new String[4];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first part's length is fixed here. Each later part's length is read from the char just
      // before that part in data.
      char partLength = 14;
      int position = -1;
      int key = 66;
      boolean lastBlock = false;

      while(true) {
         // position starts at -1, so this step lands on 0 for the first part and steps past the
         // length char for later parts. For example, a 14-char part at 0..13 moves position to 14,
         // the length char, and the next part starts at 15.
         ++position;
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 38;
               break;
            case 1:
               mask = 104;
               break;
            case 2:
               mask = 83;
               break;
            case 3:
               mask = 47;
               break;
            case 4:
               mask = 125;
               break;
            case 5:
               mask = 51;
               break;
            default:
               mask = 115;
               break;
            }

            // Each char is XORed with key combined with a mask picked by index % 7, so the mask
            // pattern repeats every seven chars.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         table[count++] = new String(chars).intern();
         if((position += partLength) < dataLength) {
            partLength = data.charAt(position);
         } else if(lastBlock) {
            break;
         } else {
            // When the first block runs out, the second block is read with its own starting length
            // and key. lastBlock ends the loop when that block runs out too.
            data = "";
            dataLength = data.length();
            partLength = 28;
            position = -1;
            key = 92;
            lastBlock = true;
         }
      }

      // The table has four slots, so the two blocks together must give exactly four parts; one
      // more part would overflow the array.
      strings = table;
      TAG_NAME = strings[1];
   }
}
