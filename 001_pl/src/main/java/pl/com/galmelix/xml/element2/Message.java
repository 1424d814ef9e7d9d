/*
 * Reads and writes a message element made of one Header2 and any number of SignatureInfoReader
 * items. parse sends each child element to Header2.parse or SignatureInfoReader.parse by local
 * name, and it keeps items in document order. serialize writes the prefixed start, the header,
 * each item's transform output in list order, then the entry also exposed as TAG_NAME. Its string
 * table is decoded in the same way as in Header2, but with its own key and masks.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends NodeBase {
   public static final String TAG_NAME;
   private Header2 header = null;
   /**
    * getItems returns this live list, and getItemArray casts every entry, so it must hold only
    * SignatureInfoReader objects.
    */
   private ArrayList items = new ArrayList();
   private static final String[] strings;

   public ArrayList getItems() {
      return this.items;
   }

   public Header2 getHeader() {
      return this.header;
   }

   public void setHeader(Header2 header) {
      this.header = header;
   }

   /**
    * toArray throws ArrayStoreException if something of another type was added through getItems.
    */
   public SignatureInfoReader[] getItemArray() {
      SignatureInfoReader[] list = new SignatureInfoReader[this.items.size()];
      return (SignatureInfoReader[])this.items.toArray(list);
   }

   public byte[] serialize(String passwd, String saltRandomSeed) {
      XmlWriter s = new XmlWriter(passwd, saltRandomSeed);
      s.writePrefixed(strings[2], this.valid);
      // A header is required here, because it is serialized with no null check.
      s.writeRawBytes(this.header.serialize(String.valueOf(passwd), saltRandomSeed));
      SignatureInfoReader[] items = this.getItemArray();

      for(int i = 0; i < items.length; ++i) {
         s.writeRawBytes(items[i].transform(String.valueOf(passwd), saltRandomSeed));
      }

      s.writeOpenTag(strings[4]);
      return s.getOutput();
   }

   public static Message parse(Node node) throws XmlException {
      Message data = new Message();
      data.setNode(node);
      NodeList children = node.getChildNodes();

      for(int i = 0; i < children.getLength(); ++i) {
         if (children.item(i).getLocalName() != null) {
            // A second header element replaces the first, while every item element is appended.
            if (children.item(i).getLocalName().equals(strings[1])) {
               Header2 n = Header2.parse(children.item(i));
               data.setHeader(n);
            } else if (children.item(i).getLocalName().equals(strings[0])) {
               SignatureInfoReader n = SignatureInfoReader.parse(children.item(i));
               data.items.add(n);
            }
         }
      }

      // As in Header2, only a childless node throws; whitespace-only content gives a message with
      // no header.
      if (children.getLength() == 0) {
         throw new XmlEngineException(strings[3]);
      } else {
         return data;
      }
   }

   static {
      // Decodes the string table from its packed, length-prefixed form.
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\n';
      int index = -1;
      int key = 98;
      boolean lastPart = false;

      while(true) {
         ++index;
         char[] chars = packed.substring(index, index + chunkLength).toCharArray();
         int k = 0;

         do {
            int mask;
            switch(k % 7) {
            case 0:
               mask = 33;
               break;
            case 1:
               mask = 69;
               break;
            case 2:
               mask = 44;
               break;
            case 3:
               mask = 23;
               break;
            case 4:
               mask = 92;
               break;
            case 5:
               mask = 18;
               break;
            default:
               mask = 37;
            }

            chars[k] = (char)(chars[k] ^ (key ^ mask));
            ++k;
         } while(k < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((index += chunkLength) < packedLength) {
            chunkLength = packed.charAt(index);
         } else if (!lastPart) {
            packed = "";
            packedLength = packed.length();
            // The second packed string starts with this length and uses key 104 in place of 98.
            chunkLength = ',';
            index = -1;
            key = 104;
            lastPart = true;
         } else {
            break;
         }
      }

      strings = decoded;
      TAG_NAME = strings[4];
   }
}
