/*
 * Converts one DOM element and the XML bytes for it in both directions, with child parts held as
 * CompositeItem content, a list of Item objects, a Trailer and an optional ItemList footer. parse
 * walks the element's children and hands each to the matching sub-parser by local name. encode
 * writes those parts back through an XmlWriter in a fixed order. Both methods read
 * BaseElement.getPrefix() first, and a non-null value cuts each one short.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {
   public static final String NAME;
   private CompositeItem content = null;
   /**
    * Raw list whose entries are Item objects; parse leaves it null, not empty, when no Item child
    * is found.
    */
   private ArrayList items = null;
   private Trailer trailer = null;
   private ItemList footer = null;
   private static final String[] LOOKUP;

   // decodes the packed string table
   static {
      String[] decoded = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u0018';
      int pos = -1;
      int key = 40;
      boolean secondPass = false;

      while(true) {
         pos++;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 98;
               break;
            case 1:
               mask = 115;
               break;
            case 2:
               mask = 56;
               break;
            case 3:
               mask = 7;
               break;
            case 4:
               mask = 32;
               break;
            case 5:
               mask = 36;
               break;
            default:
               mask = 88;
               break;
            }

            // Each character is XORed with the pass key combined with a mask that repeats every
            // seven positions.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         // After a segment, the character at the new position gives the next segment's length;
         // once the first packed string runs out, the loop starts the second one with a new key
         // and length, and it stops after that one.
         if((pos += segmentLength) < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }

         if(secondPass) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = '\u0010';
         pos = -1;
         key = 118;
         secondPass = true;
      }

      LOOKUP = decoded;
      NAME = LOOKUP[0];
   }

   public Trailer getTrailer() {
      return this.trailer;
   }

   public void setTrailer(Trailer trailer) {
      this.trailer = trailer;
   }

   public CompositeItem getContent() {
      return this.content;
   }

   public void setContent(CompositeItem content) {
      this.content = content;
   }

   public ItemList getFooter() {
      return this.footer;
   }

   public void setFooter(ItemList footer) {
      this.footer = footer;
   }

   public ArrayList getItems() {
      return this.items;
   }

   public void setItems(ArrayList items) {
      this.items = items;
   }

   /**
    * Writes the opening part, then content, then either every item or the trailer, then the footer
    * if present, and ends with the closing write of NAME.
    */
   public byte[] encode(String indent, String encoding, String separator) {
      XmlWriter writer = new XmlWriter(encoding, separator);
      String basePrefix = BaseElement.getPrefix();
      writer.writePrefixed(indent + LOOKUP[3], this.valid);
      String flagCopy = basePrefix;
      XmlWriter target = writer;
      // Content is turned into bytes before any branch, so it must be set; these bytes are written
      // once, either just inside the block or at the shared write below it.
      byte[] bytes = this.content.toBytes(indent, encoding + "", separator);

      done: {
         if(flagCopy == null) {
            target.writeRawBytes(bytes);
            // items and trailer are alternatives: the trailer is written only when there are no items
            if(this.items != null) {
               int position = 0;

               while(position < this.items.size()) {
                  writer.writeRawBytes(((Item)this.items.get(position)).toBytes(indent, encoding + "", separator));
                  ++position;
                  if(flagCopy != null) {
                     break done;
                  }

                  if(flagCopy != null) {
                     break;
                  }
               }

               // Leaving the labelled block here skips both the trailer and the shared write
               // below, so the content is not written a second time.
               if(flagCopy == null) {
                  break done;
               }
            }

            target = writer;
            // Reached only when items is null, so the trailer must be set in that case.
            bytes = this.trailer.toBytes(indent, encoding + "", separator);
         }

         // With a non-null prefix the whole block above is skipped, and only the content bytes are
         // written here, with no items and no trailer.
         target.writeRawBytes(bytes);
      }

      if(this.footer != null) {
         writer.writeRawBytes(this.footer.toBytes(indent, encoding + "", separator));
      }

      writer.writeOpenTag(indent + LOOKUP[0]);
      return writer.getOutput();
   }

   public static Section parse(Node node, int index) throws XmlException {
      Section section = new Section();
      section.setNode(node);
      section.setIndex(index);
      NodeList children = node.getChildNodes();
      String basePrefix = BaseElement.getPrefix();
      ArrayList itemList = null;
      int position = 0;

      while(position < children.getLength()) {
         // a set flag stops parsing before the first child
         if(basePrefix != null) {
            break;
         }

         String localName = children.item(position).getLocalName();
         if(localName != null) {
            localName = children.item(position).getLocalName();
            // Content, trailer and footer hold one value each, so a repeated child of the same
            // name replaces the earlier one, while every Item child is kept in document order.
            if(localName.equals(LOOKUP[5])) {
               section.setContent(CompositeItem.parse(children.item(position), index));
            } else if(children.item(position).getLocalName().equals(LOOKUP[1])) {
               Item item = Item.parse(children.item(position), index);
               if(itemList == null) {
                  itemList = new ArrayList();
               }

               itemList.add(item);
            } else if(children.item(position).getLocalName().equals(LOOKUP[4])) {
               section.setTrailer(Trailer.parse(children.item(position), index));
            } else if(children.item(position).getLocalName().equals(LOOKUP[2])) {
               section.setFooter(ItemList.parse(children.item(position), index));
            }
         }

         ++position;
      }

      if(itemList != null) {
         section.setItems(itemList);
      }

      // Checked after the loop, so a node with no child nodes throws even when the prefix stopped
      // the loop; text and whitespace nodes count as children here.
      if(children.getLength() == 0) {
         throw new XmlException(LOOKUP[6]);
      } else {
         return section;
      }
   }

   private static XmlException rethrow(XmlException exception) {
      return exception;
   }
}
