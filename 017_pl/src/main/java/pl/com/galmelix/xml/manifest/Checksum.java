package pl.com.galmelix.xml.manifest;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;

public class Checksum extends AbstractValue {
   /**
    * Tag name
    */
   public static final String tagName;

   /**
   * Serializes object to byte array.
   * @param indentSpaces
   * @param encoding
   * @return byte[]
   */
   public byte[] serialize(String indentSpaces, String encoding) {
      return serialize(Checksum.tagName, indentSpaces, encoding);
   }

   /**
    * Reads node, parses its value
    * @param node XML element node
    * @return value as Checksum
    * @throws XmlException
    */
   public static Checksum parseNode(Node node) throws XmlException {
      if (node.getLocalName().equals(tagName)) {
         // create instance to fill and return
         Checksum value = new Checksum();
         // save node
         value.setNode(node);
         // get text value
         String raw = node.getChildNodes().item(0).getNodeValue();
         raw = XmlUtil.passThrough(raw);
         // fill object
         value.setValue(raw);
         // return filled object
         return value;
      } else {
         throw new XmlException(errorMessage);
      }
   }

   // error messages
   private static final String errorMessage;

   static {
      errorMessage = decode("");
      tagName = decode("");
   }

   // strings are stored XOR-masked
   private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 61;
               break;
            case 1:
               key = 63;
               break;
            case 2:
               key = 51;
               break;
            case 3:
               key = 122;
               break;
            default:
               key = 123;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
