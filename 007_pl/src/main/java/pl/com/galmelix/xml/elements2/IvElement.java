/*
 * Parses one DOM element into an IvElement and supplies its signature prefix. The static
 * initializer fills a three-entry name table when the class loads. parse checks the element's
 * local name against entry 0 and records the node and position. When NodeRegistry.getRegistry()
 * returns null, it also stores the first child's value, passed through XmlSerializer.passThrough,
 * as the key name. buildSignature hands entry 2, the same string exposed as algorithm, to the
 * inherited buildSignatureWithPrefix.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class IvElement extends BaseXmlProcessor {
   /**
    * Holds the same table entry that buildSignature passes as its prefix.
    */
   public static final String algorithm;

   private static final String[] names;

   /**
    * Delegates to the inherited builder and adds only this class's prefix; the other three
    * arguments pass through unchanged.
    */
   @Override
   public byte[] buildSignature(String algorithmUri, String userInfo, String passPhrase) {
      return this.buildSignatureWithPrefix(algorithmUri, names[2], userInfo, passPhrase);
   }

   static {
      // Decodes the name table from an XOR-encoded input.
      String[] output = new String[3];
      int outputIndex = 0;
      String input = "";
      int inputLength = input.length();
      // Length of the first chunk. Each later length is read from the character just after the
      // previous chunk, and the loop ends once that position reaches the end of the input.
      char separator = 23;
      int offset = -1;
      while(true) {
         offset++;
         char[] chars = input.substring(offset, offset + separator).toCharArray();
         int x = 0;
         do {
            int mask;
            switch(x % 7) {
            case 0:
               mask = 127;
               break;
            case 1:
               mask = 39;
               break;
            case 2:
               mask = 14;
               break;
            case 3:
               mask = 54;
               break;
            case 4:
               mask = 74;
               break;
            case 5:
               mask = 63;
               break;
            default:
               mask = 65;
               break;
            }
            // The mask repeats every 7 positions, so position 0 is XORed with 90 ^ 127 = 37, and
            // position 7 uses that value again.
            chars[x] = (char)(chars[x] ^ (90 ^ mask));
            x++;
         } while(x < chars.length);
         output[outputIndex++] = new String(chars).intern();
         offset += separator;
         if(offset >= inputLength) {
            break;
         }
         separator = input.charAt(offset);
      }
      names = output;
      algorithm = names[2];
   }

   public static IvElement parse(Node node, int index) throws XmlException {
      XmlNodeBase[] processors = NodeRegistry.getRegistry();
      if(node.getLocalName().equals(names[0])) {
         IvElement instance = new IvElement();
         instance.setNode(node);
         instance.setPosition(index);
         // Only the first child is read, so a value split over several text nodes keeps just its
         // first piece.
         Node currFieldNode = node.getChildNodes().item(0);
         // Default key name, kept when there is no first child or when its node value is null, as
         // it is for an element child.
         String fieldValue = "";
         // With a registry present the key name is left unset.
         if(processors != null) {
            return instance;
         }

         if(currFieldNode != null && currFieldNode.getNodeValue() != null) {
            fieldValue = XmlSerializer.passThrough(currFieldNode.getNodeValue());
         }

         instance.setKeyName(fieldValue);
         return instance;
      } else {
         // Table entry 1 is used as the exception message when the element name does not match.
         throw new XmlException(names[1]);
      }
   }
}
