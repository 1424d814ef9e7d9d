/*
 * Layout reads and writes an XML element that holds two kinds of children, Block items and Section
 * groups, kept in two separate lists. The parse method walks the DOM node's direct children,
 * matches each local name against entries of the static string table, and hands matching nodes to
 * Block.parse or Section.parse. The serialize method does the reverse with an XmlWriter: a header
 * line, a prefixed element, every Block, then every Section, and finally the ROOT_TAG string. Both
 * directions read a Guard flag that can shorten the work, so output and parsing depend on Guard's
 * state at call time.
 */
package pl.com.galmelix.xml.crypto;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Layout extends XmlNodeBase {
   public static final String ROOT_TAG;
   /**
    * This is a raw list and parse adds only Block objects to it; getItemsArray's typed toArray
    * throws ArrayStoreException if anything else is added through getItems.
    */
   private ArrayList items = new ArrayList();
   private ArrayList groups = new ArrayList();
   private static final String[] strings;

   public ArrayList getItems() {
      return this.items;
   }

   public ArrayList getGroups() {
      return this.groups;
   }

   /**
    * The array is sized to the list, so toArray fills and returns that same array rather than
    * allocating a new one.
    */
   public Block[] getItemsArray() {
      Block[] blocks = new Block[this.items.size()];
      return (Block[]) this.items.toArray(blocks);
   }

   public Section[] getGroupsArray() {
      Section[] sections = new Section[this.groups.size()];
      return (Section[]) this.groups.toArray(sections);
   }

   public byte[] serialize(String indent, String prefix) {
      XmlWriter writer = new XmlWriter(indent, prefix);
      // The strings[6] token inside strings[1] is replaced by the caller's prefix before the line
      // is written.
      String headerLine = StringUtil.replace(strings[1], strings[6], prefix);
      // Guard flag: when set, only the first child of each kind is written
      int stopFlag = Guard.stopFlag();
      writer.writeText(headerLine, true);
      writer.writePrefixed(strings[0], valid);

      Block[] blocks = this.getItemsArray();
      for (int index = 0; index < blocks.length; index++) {
         // Appending an empty string leaves the indent unchanged, so each child is written with
         // the same indent and prefix as this writer.
         writer.writeRawBytes(blocks[index].serialize(indent + "", prefix));
         if (stopFlag != 0) {
            break;
         }
      }

      Section[] sections = this.getGroupsArray();
      for (int index = 0; index < sections.length; index++) {
         writer.writeRawBytes(sections[index].serialize(indent + "", prefix));
         if (stopFlag != 0) {
            // With the flag set this returns after the first Section and skips the final tag; when
            // there are no Sections the tag is still written.
            return writer.getOutput();
         }
      }

      writer.writeOpenTag(strings[4]);
      return writer.getOutput();
   }

   public static Layout parse(Node node) throws XmlException {
      // Guard flag: when zero, no children are read and no checks are made
      int runFlag = Guard.runFlag();
      Layout layout = new Layout();
      layout.setNode(node);
      NodeList childNodes = node.getChildNodes();

      // Children may be Blocks and Sections in any order; the lists keep document order within
      // each kind, but serialize always writes all Blocks before all Sections.
      for (int index = 0; index < childNodes.getLength(); index++) {
         if (runFlag == 0) {
            break;
         }
         String localName = childNodes.item(index).getLocalName();
         // Nodes with no local name, such as text and comment nodes, are skipped.
         if (localName == null) {
            continue;
         }
         if (localName.equals(strings[5])) {
            Block block = Block.parse(childNodes.item(index));
            layout.items.add(block);
         } else if (localName.equals(strings[2])) {
            Section section = Section.parse(childNodes.item(index));
            layout.groups.add(section);
         }
      }

      if (runFlag == 0) {
         return layout;
      }

      try {
         // All child nodes count here, including whitespace text, so an element holding only
         // whitespace passes and fails later at the Block or Section check instead.
         if (childNodes.getLength() == 0) {
            throw new XmlException(strings[7]);
         }
      } catch (XmlException exception) {
         throw rethrow(exception);
      }

      // A layout is accepted if it has at least one Section or one Block; one Section and zero
      // Blocks, for example, returns here.
      if (layout.getGroupsArray().length != 0) {
         return layout;
      }
      if (layout.getItemsArray().length != 0) {
         return layout;
      }
      throw new XmlException(strings[3]);
   }

   /**
    * Returns its argument unchanged so the caller can throw it.
    */
   private static XmlException rethrow(XmlException exception) {
      return exception;
   }

   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[8];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 12;
      int position = -1;
      int key = 118;
      boolean secondPart = false;

      while (true) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 108;
                  break;
               case 1:
                  mask = 15;
                  break;
               case 2:
                  mask = 87;
                  break;
               case 3:
                  mask = 111;
                  break;
               case 4:
                  mask = 21;
                  break;
               case 5:
                  mask = 123;
                  break;
               default:
                  mask = 22;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();

         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = "".length();
         chunkLength = 15;
         position = -1;
         key = 69;
         secondPart = true;
      }

      strings = decoded;
      // ROOT_TAG can only be set after the table is assigned, since it reads an entry of it.
      ROOT_TAG = strings[4];
   }
}
