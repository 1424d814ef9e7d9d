/*
 * Maps an XML element holding a signing reason to and from a SigningReason object. A static
 * initializer fills a three-entry name table by XOR-transforming length-prefixed chunks of a
 * packed string. decode checks an element's local name against the first entry and reads the text
 * of its first child. encodeXML passes the third entry to the inherited build method.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class SigningReason extends TransformBase {
   private static final String[] tagNames;
   public static final String SIGNING_REASON_TAG;

   static {
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Only the first chunk's length is fixed here; each later chunk's length is the character
      // that follows the previous chunk, read at the end of the loop.
      char chunkLength = '\r';
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         // each chunk is XOR-decoded in place; the first character is always processed
         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 15;
               break;
            case 1:
               mask = 87;
               break;
            case 2:
               mask = 115;
               break;
            case 3:
               mask = 117;
               break;
            case 4:
               mask = 63;
               break;
            case 5:
               mask = 52;
               break;
            default:
               mask = 41;
            }

            // The key cycles every seven positions: at position 0 it is 79 ^ 15 = 64, and at
            // position 1 it is 79 ^ 87 = 24.
            chars[pos] = (char)(chars[pos] ^ (79 ^ mask));
            ++pos;
         } while(pos < chars.length);

         // Interning makes each entry the same instance as any equal interned string.
         decoded[count++] = (new String(chars)).intern();
         offset += chunkLength;
         if(offset >= packedLength) {
            break;
         }

         chunkLength = packed.charAt(offset);
      }

      tagNames = decoded;
      SIGNING_REASON_TAG = tagNames[2];
   }

   public byte[] encodeXML(String namespace, String prefix) {
      return this.build(tagNames[2], namespace, prefix);
   }

   public SigningReason() {
   }

   public SigningReason(String value) {
      this.value = value;
   }

   public static SigningReason decode(Node node) throws XmlException {
      // This flag is read once, before parsing; when it is true, the element's text is ignored and
      // the value becomes empty.
      boolean disabled = DataObject.isDisabled();
      if(node.getLocalName().equals(tagNames[0])) {
         SigningReason reason = new SigningReason();
         reason.setNode(node);
         // Only the first child is read, so text split across several child nodes is not joined.
         Node child = node.getChildNodes().item(0);

         if(!disabled && child != null) {
            reason.setValue(XmlSerializer.passThrough(child.getNodeValue()));
            return reason;
         }

         reason.setValue("");
         return reason;
      } else {
         // A name mismatch is reported with the second table entry as the exception message.
         throw new XmlException(tagNames[1]);
      }
   }

   private static XmlException propagate(XmlException exception) {
      return exception;
   }
}
