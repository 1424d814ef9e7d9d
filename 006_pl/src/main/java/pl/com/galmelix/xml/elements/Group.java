package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Group extends Section {
   public static final String ELEMENT_NAME;
   private static final String[] STRINGS;

   public byte[] toBytes(String indent, String groupName, String eol) {
      return this.toBytes(indent, STRINGS[3], groupName, eol);
   }

   public static Group parse(Node element, int namespaceId) throws XmlException {
      int[] flags = Part.getFlags();
      Group group = new Group();
      group.setNode(element);
      group.setPosition(namespaceId);
      NodeList nodes = element.getChildNodes();
      ArrayList items = null;
      int i = 0;

      while(i < nodes.getLength()) {
         if(flags != null) {
            break;
         }

         String localName = nodes.item(i).getLocalName();
         if(localName != null) {
            localName = nodes.item(i).getLocalName();
            if(localName.equals(STRINGS[0])) {
               UriElement item = UriElement.parse(nodes.item(i), namespaceId);
               if(items == null) {
                  items = new ArrayList();
               }

               items.add(item);
            } else if(nodes.item(i).getLocalName().equals(STRINGS[2])) {
               Attribute2 options = Attribute2.parse(nodes.item(i), namespaceId);
               group.setOptions(options);
            } else if(nodes.item(i).getLocalName().equals(STRINGS[1])) {
               group.setTrailer(ColumnNode.parse(nodes.item(i), namespaceId));
            }
         }

         ++i;
      }

      if(items != null) {
         group.setItems(items);
      }

      if(nodes.getLength() == 0) {
         throw new XmlException(STRINGS[4]);
      } else {
         return group;
      }
   }

   static {
      // unpacks the string table
      String[] strings = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = 12;
      int position = -1;
      int seed = 37;
      boolean lastPart = false;

      while(true) {
         ++position;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 13;
               break;
            case 1:
               key = 85;
               break;
            case 2:
               key = 19;
               break;
            case 3:
               key = 11;
               break;
            case 4:
               key = 108;
               break;
            case 5:
               key = 67;
               break;
            default:
               key = 73;
            }

            chars[index] = (char) (chars[index] ^ (seed ^ key));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         position += partLength;
         if(position < packedLength) {
            partLength = packed.charAt(position);
         } else if(lastPart) {
            break;
         } else {
            packed = "";
            packedLength = "".length();
            partLength = 52;
            position = -1;
            seed = 88;
            lastPart = true;
         }
      }

      STRINGS = strings;
      ELEMENT_NAME = STRINGS[5];
   }
}
