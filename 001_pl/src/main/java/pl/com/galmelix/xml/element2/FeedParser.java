/*
 * Parses a DOM element into a FeedParser (a SignerBase), following the same flow as the sibling
 * parsers but with different table entries. A static initializer decodes a five-entry string table
 * at class load, and tagName is its last entry. parseNode takes the first child named by entry 0
 * as the encryptor, or the first child named by entry 3 as the signer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class FeedParser extends SignerBase {
   public static final String tagName;
   private static final String[] strings;

   static {
      // decodes the packed string table
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 3;
      int key = 23;
      boolean secondPart = false;
      int pos = -1;

      // Each loop decodes one segment, then reads the next segment's length from the char that
      // follows it, until the block is exhausted.
      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The key is mixed with one of seven masks that repeat by position; for example, index
            // 9 gets the case 2 mask.
            switch(index % 7) {
            case 0:
               mask = 85;
               break;
            case 1:
               mask = 103;
               break;
            case 2:
               mask = 21;
               break;
            case 3:
               mask = 12;
               break;
            case 4:
               mask = 124;
               break;
            case 5:
               mask = 36;
               break;
            default:
               mask = 20;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         // Decoded strings are interned and stored in decode order.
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
            // The second block starts with a 12-char segment and key 127, and count carries on
            // from the first block.
            partLength = 12;
            key = 127;
            pos = -1;
         }
      }

      strings = decoded;
      tagName = strings[4];
   }

   public byte[] loadBytes(String first, String second) {
      // Uses entry 2 as the first argument to the inherited buildMessage.
      return this.buildMessage(strings[2], first, second);
   }

   public static FeedParser parseNode(Node node) throws XmlException {
      FeedParser parser = new FeedParser();
      parser.setNode(node);
      NodeList children = node.getChildNodes();

      for(int index = 0; index < children.getLength(); ++index) {
         String localName = children.item(index).getLocalName();
         // Nodes without a local name, such as text between elements, cannot match and are
         // skipped.
         if(localName == null) {
            continue;
         }

         // only the first recognised child is taken
         localName = children.item(index).getLocalName();
         // The encryptor name is checked before the signer name, so a child that could match both
         // becomes the encryptor.
         if(localName.equals(strings[0])) {
            ResourceElement child = ResourceElement.parseResource(children.item(index));
            parser.setEncryptor(child);
            break;
         }

         if(children.item(index).getLocalName().equals(strings[3])) {
            BinaryResource resource = BinaryResource.fromNode(children.item(index));
            parser.setSigner(resource);
            break;
         }
      }

      // Throws only for a node with no children at all.
      if(children.getLength() == 0) {
         throw new XmlEngineException(strings[1]);
      }

      return parser;
   }

   private static XmlEngineException wrapError(XmlEngineException error) {
      // Returns the given exception unchanged.
      return error;
   }
}
