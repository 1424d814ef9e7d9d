/*
 * Section reads and writes an XML element made of a Request header, any number of Entry items, an
 * optional UriMap trailer and an optional ReferenceList footer. The parse method scans the DOM
 * node's direct children and dispatches each one by local name, matched against the static string
 * table, to the matching class's parse. The serialize method writes these parts with an XmlWriter
 * in a fixed order that does not depend on the order in which they were parsed. A Guard flag read
 * on each call can cut both parsing and output short.
 */
package pl.com.galmelix.xml.crypto;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {
   public static final String ROOT_TAG;
   /**
    * Parse calls setHeader for every matching child, so when there are duplicates the last one
    * wins; the same holds for the trailer and the footer.
    */
   private Request header;
   private ArrayList items = new ArrayList();
   private ReferenceList footer;
   private UriMap trailer;
   private static final String[] strings;

   public ArrayList getItems() {
      return this.items;
   }

   public Request getHeader() {
      return this.header;
   }

   public void setHeader(Request header) {
      this.header = header;
   }

   public Entry[] getItemsArray() {
      Entry[] entries = new Entry[this.items.size()];
      return (Entry[]) this.items.toArray(entries);
   }

   public ReferenceList getFooter() {
      return this.footer;
   }

   public void setFooter(ReferenceList footer) {
      this.footer = footer;
   }

   public UriMap getTrailer() {
      return this.trailer;
   }

   public void setTrailer(UriMap trailer) {
      this.trailer = trailer;
   }

   /**
    * The header is dereferenced without a null check, so it must be set before this is called; a
    * Section parsed from an element with no header child does not meet this.
    */
   public byte[] serialize(String indent, String prefix) {
      XmlWriter writer = new XmlWriter(indent, prefix);
      // Guard flag: when zero, only the first entry is written and the trailer is skipped
      int runFlag = Guard.runFlag();
      writer.writePrefixed(strings[5], valid);
      writer.writeRawBytes(this.header.serialize(indent + "", prefix));

      Entry[] entries = this.getItemsArray();
      for (int index = 0; index < entries.length; index++) {
         writer.writeRawBytes(entries[index].serialize(indent + "", prefix));
         if (runFlag == 0) {
            break;
         }
      }

      // The trailer is written only when the flag is nonzero and one was set, and it always comes
      // before the footer.
      if (runFlag != 0 && this.trailer != null) {
         writer.writeRawBytes(this.trailer.serialize(indent + "", prefix));
      }

      if (this.footer != null) {
         // The footer is written through toBytes, not serialize, with the same indent and prefix
         // as the other parts.
         writer.writeRawBytes(this.footer.toBytes(indent + "", prefix));
      }

      // The ROOT_TAG string is written last, after every child.
      writer.writeOpenTag(strings[3]);
      return writer.getOutput();
   }

   public static Section parse(Node node) throws XmlException {
      // Guard flag: when zero, no children are read
      int runFlag = Guard.runFlag();
      Section section = new Section();
      section.setNode(node);
      NodeList childNodes = node.getChildNodes();

      // Children can appear in any order; only Entry items accumulate, while the other three kinds
      // keep a single value each.
      for (int index = 0; index < childNodes.getLength(); index++) {
         if (runFlag == 0) {
            break;
         }
         String localName = childNodes.item(index).getLocalName();
         // Nodes without a local name, such as text nodes, are ignored.
         if (localName == null) {
            continue;
         }
         if (localName.equals(strings[6])) {
            Request request = Request.parse(childNodes.item(index));
            section.setHeader(request);
         } else if (localName.equals(strings[0])) {
            Entry entry = Entry.parse(childNodes.item(index));
            section.items.add(entry);
         } else if (localName.equals(strings[4])) {
            UriMap uriMap = UriMap.parse(childNodes.item(index));
            section.setTrailer(uriMap);
         } else if (localName.equals(strings[2])) {
            ReferenceList referenceList = ReferenceList.parse(childNodes.item(index));
            section.setFooter(referenceList);
         }
      }

      try {
         // Only an element with no child nodes at all is rejected. Unlike Layout, this check still
         // runs when the flag is zero, so a non-empty element then returns a Section with no
         // parts.
         if (childNodes.getLength() == 0) {
            throw new XmlException(strings[1]);
         }
         return section;
      } catch (XmlException exception) {
         throw rethrow(exception);
      }
   }

   /**
    * Returns the exception unchanged for the catch block to throw.
    */
   private static XmlException rethrow(XmlException exception) {
      return exception;
   }

   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[7];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 18;
      int position = -1;
      int key = 75;
      boolean secondPart = false;

      while (true) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 82;
                  break;
               case 1:
                  mask = 118;
                  break;
               case 2:
                  mask = 26;
                  break;
               case 3:
                  mask = 73;
                  break;
               case 4:
                  mask = 74;
                  break;
               case 5:
                  mask = 4;
                  break;
               default:
                  mask = 91;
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
         chunkLength = 17;
         position = -1;
         key = 46;
         secondPart = true;
      }

      strings = decoded;
      // Set after the table is assigned because it reads from it; serialize writes this same entry
      // at the end.
      ROOT_TAG = strings[3];
   }
}
