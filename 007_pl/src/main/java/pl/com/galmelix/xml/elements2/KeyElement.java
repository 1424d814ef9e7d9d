/*
 * Parses one DOM element into a KeyElement and supplies its signature prefix. A three-entry name
 * table is filled when the class loads. parse accepts only an element whose local name equals
 * entry 0 and records the node and position. When NodeRegistry.getRegistry() returns null, it also
 * stores the first child's value, passed through XmlSerializer.passThrough, as the key name.
 * buildSignature passes entry 1, the same string exposed as algorithm, to the inherited
 * buildSignatureWithPrefix.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class KeyElement extends BaseXmlProcessor {
   /**
    * Holds the same table entry that buildSignature uses as its prefix.
    */
   public static final String algorithm;

   private static final String[] names;

   @Override
   public byte[] buildSignature(String algorithmUri, String userInfo, String passPhrase) {
      return this.buildSignatureWithPrefix(algorithmUri, names[1], userInfo, passPhrase);
   }

   static {
      // Decodes the name table from an XOR-encoded input.
      String[] output = new String[3];
      int outputIndex = 0;
      String input = "";
      int inputLength = input.length();
      // Length of the first chunk. Each later length is the character right after the previous
      // chunk, and decoding stops when that position reaches the end of the input.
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
               mask = 56;
               break;
            case 1:
               mask = 23;
               break;
            case 2:
               mask = 24;
               break;
            case 3:
               mask = 27;
               break;
            case 4:
               mask = 71;
               break;
            case 5:
               mask = 79;
               break;
            default:
               mask = 3;
               break;
            }
            // The mask cycles every 7 positions, so position 0 is XORed with 42 ^ 56 = 18.
            chars[x] = (char)(chars[x] ^ (42 ^ mask));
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
      algorithm = names[1];
   }

   public static KeyElement parse(Node node, int index) throws XmlException {
      XmlNodeBase[] processors = NodeRegistry.getRegistry();
      if(node.getLocalName().equals(names[0])) {
         KeyElement instance = new KeyElement();
         instance.setNode(node);
         instance.setPosition(index);
         // Reads only the first child, so text split across several nodes keeps just its first
         // piece.
         Node currFieldNode = node.getChildNodes().item(0);
         // Default key name, kept when there is no first child or when its node value is null.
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
         // On a name mismatch, table entry 2 becomes the exception message.
         throw new XmlException(names[2]);
      }
   }
}
