/*
 * Settings2 reads a settings element and sorts its child elements into four typed fields by local
 * name: a Util header, a Body footer, a Properties2 body and a Header sidebar. parse first checks
 * that the element's own local name matches a table entry, then gives each recognised child to
 * that type's parse method. The class has no serialize method, so it only reads. Tag names and the
 * error message come from the string table that the static initializer fills, and parse follows
 * its normal path when Util.getFlags() returns null.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.section.Body;

public class Settings2 extends NodeBase {
   public static final String TAG_NAME;
   /**
    * Each of these four fields stays null when the element has no child with the matching name.
    */
   private Util header;
   private Body footer;
   private Properties2 body;
   private Header sidebar;
   private static final String[] strings;

   public Util getHeader() {
      return this.header;
   }

   public void setHeader(Util header) {
      this.header = header;
   }

   public Body getFooter() {
      return this.footer;
   }

   public void setFooter(Body footer) {
      this.footer = footer;
   }

   public Properties2 getBody() {
      return this.body;
   }

   public void setBody(Properties2 body) {
      this.body = body;
   }

   public Header getSidebar() {
      return this.sidebar;
   }

   public void setSidebar(Header sidebar) {
      this.sidebar = sidebar;
   }

   public static Settings2 parse(Node node) throws Exception {
      String[] flags = Util.getFlags();
      // The element name is compared before anything else. A different name throws
      // XmlEngineException with a message from the table, and a node with no local name fails on
      // the equals call.
      if(!node.getLocalName().equals(strings[1])) {
         throw new XmlEngineException(strings[0]);
      } else {
         Settings2 settings = new Settings2();
         new ArrayList();
         NodeList childNodes = node.getChildNodes();
         int index = 0;
         // checkNext set to true starts with the bounds test. After each child is handled, index
         // moves forward and the test runs again, and the method returns once every child has been
         // seen.
         boolean checkNext = flags == null;

         while(true) {
            if(checkNext) {
               if(index < childNodes.getLength()) {
                  checkNext = false;
                  continue;
               }

               if(flags == null) {
                  return settings;
               }
            }

            String localName = childNodes.item(index).getLocalName();
            if(flags != null) {
               if(localName.equals(strings[2])) {
                  settings.setSidebar(Header.parse(childNodes.item(index)));
               }
            } else if(localName != null) {
               localName = childNodes.item(index).getLocalName();
               // The names are tested in a fixed order and only the first match is applied. If a
               // name appears twice, the later child replaces the earlier value in the field.
               if(localName.equals(strings[2])) {
                  Util headerNode = Util.parse(childNodes.item(index));
                  settings.setHeader(headerNode);
               } else if(childNodes.item(index).getLocalName().equals(strings[6])) {
                  Body footerNode = Body.parse(childNodes.item(index));
                  settings.setFooter(footerNode);
               } else if(childNodes.item(index).getLocalName().equals(strings[4])) {
                  Properties2 bodyNode = Properties2.parse(childNodes.item(index));
                  settings.setBody(bodyNode);
               } else {
                  // A child whose name matches none of the four entries is ignored, and no
                  // exception is raised for it.
                  Node child = childNodes.item(index);
                  if(child.getLocalName().equals(strings[5])) {
                     child = childNodes.item(index);
                     settings.setSidebar(Header.parse(child));
                  }
               }
            }

            ++index;
            checkNext = true;
         }
      }
   }

   static {
      // decodes the string table from two blocks of length-prefixed parts
      String[] table = new String[7];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The length of the first part is set here, and each later length is taken from data at the
      // current position.
      char partLength = 40;
      int position = -1;
      int key = 108;
      boolean lastBlock = false;

      while(true) {
         ++position;
         // position is always one past a length char when this runs. Starting at -1 makes the
         // first substring begin at 0.
         char[] chars = data.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 9;
               break;
            case 1:
               mask = 96;
               break;
            case 2:
               mask = 88;
               break;
            case 3:
               mask = 91;
               break;
            case 4:
               mask = 110;
               break;
            case 5:
               mask = 31;
               break;
            default:
               mask = 50;
               break;
            }

            // The XOR value changes with index % 7, so chars at the same offset modulo seven use
            // the same mask.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         table[count++] = new String(chars).intern();
         if((position += partLength) < dataLength) {
            partLength = data.charAt(position);
         } else if(lastBlock) {
            break;
         } else {
            // The second block starts fresh at -1 with its own first length of 15 and key 67.
            // lastBlock makes the loop exit when this block is used up.
            data = "";
            dataLength = data.length();
            partLength = 15;
            position = -1;
            key = 67;
            lastBlock = true;
         }
      }

      // The table has seven slots, so the two blocks must give exactly seven parts between them.
      // TAG_NAME uses slot 3, which is not one of the names parse compares against.
      strings = table;
      TAG_NAME = strings[3];
   }
}
