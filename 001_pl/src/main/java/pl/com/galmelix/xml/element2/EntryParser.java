/*
 * Reads a DOM element into an EntryParser, a SignerBase subclass. A static initializer decodes a
 * five-entry string table once; tagName is entry 0. parseNode stores the node and takes the first
 * child named by entry 3 as a ResourceElement encryptor, or the first child named by entry 2 as a
 * BinaryResource signer. loadBytes forwards entry 4 to buildMessage.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class EntryParser extends SignerBase {
   public static final String tagName;
   private static final String[] strings;

   static {
      // decodes the packed string table
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 20;
      int key = 120;
      boolean secondPart = false;
      int pos = -1;

      // Segments after the first are length-prefixed: once a segment is consumed, pos lands on the
      // char that holds the next segment's length.
      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The mask comes from index mod 7, so chars 0, 7 and 14 share a mask. The XOR key ^
            // mask both encodes and decodes.
            switch(index % 7) {
            case 0:
               mask = 56;
               break;
            case 1:
               mask = 52;
               break;
            case 2:
               mask = 107;
               break;
            case 3:
               mask = 106;
               break;
            case 4:
               mask = 10;
               break;
            case 5:
               mask = 67;
               break;
            default:
               mask = 88;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         // intern() makes each entry the canonical String instance for its value.
         decoded[count++] = (new String(chars)).intern();
         pos += partLength;
         if(pos < packedLength) {
            partLength = packed.charAt(pos);
         } else {
            if(secondPart) {
               break;
            }

            // continue with the second packed block
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            // After the first block ends, a second block is decoded with a length of 3 and key 37,
            // and its entries are appended after the first block's entries.
            partLength = 3;
            key = 37;
            pos = -1;
         }
      }

      strings = decoded;
      tagName = strings[0];
   }

   public byte[] loadBytes(String first, String second) {
      // Unlike ChannelParser, this passes entry 4 to the inherited buildMessage.
      return this.buildMessage(strings[4], first, second);
   }

   public static EntryParser parseNode(Node node) throws XmlException {
      EntryParser parser = new EntryParser();
      parser.setNode(node);
      NodeList children = node.getChildNodes();

      for(int index = 0; index < children.getLength(); ++index) {
         String localName = children.item(index).getLocalName();
         // Text and comment children have no local name and are skipped.
         if(localName == null) {
            continue;
         }

         // only the first recognised child is taken
         localName = children.item(index).getLocalName();
         if(localName.equals(strings[3])) {
            ResourceElement child = ResourceElement.parseResource(children.item(index));
            parser.setEncryptor(child);
            break;
         }

         if(children.item(index).getLocalName().equals(strings[2])) {
            BinaryResource resource = BinaryResource.fromNode(children.item(index));
            parser.setSigner(resource);
            break;
         }
      }

      // Only an empty child list is an error. Unmatched children still yield a parser with nothing
      // attached.
      if(children.getLength() == 0) {
         throw new XmlEngineException(strings[1]);
      }

      return parser;
   }

   private static XmlEngineException wrapError(XmlEngineException error) {
      // Returns its argument as is.
      return error;
   }
}
