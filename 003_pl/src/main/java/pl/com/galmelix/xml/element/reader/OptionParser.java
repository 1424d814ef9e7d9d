/*
 * Turns a DOM node into a request by attaching the first child whose local name is one of two
 * lookup entries. Entry 1 yields an AttachmentElement used as the signature, and entry 3 yields an
 * ElementUri used as the key info. The static initializer builds the five-entry lookup table and
 * sets key to entry 0. encode later signs uid and type with that key through the inherited
 * buildSignedData.
 */
package pl.com.galmelix.xml.element.reader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.AbstractRequest;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.ElementUri;

public class OptionParser extends AbstractRequest {
   /**
    * This key is public and mutable, so changing it affects every later encode call and the error
    * text.
    */
   public static String key;

   public byte[] encode(String uid, String type) {
      return buildSignedData(key, uid, type);
   }

   public static OptionParser parse(Node node) throws XmlException {
      OptionParser request = new OptionParser();
      request.setNode(node);
      NodeList sourceChildren = node.getChildNodes();
      String sharedKey = ConfigBase.getSharedKey();

      // Only the first recognised child element is taken.
      for(int n = 0; sharedKey != null && n < sourceChildren.getLength(); ++n) {
         // Text and other non-element children report a null local name and are passed over.
         String localName = sourceChildren.item(n).getLocalName();
         if (localName == null) {
            continue;
         }

         if (localName.equals(lookups[1])) {
            AttachmentElement signature = AttachmentElement.fromNode(sourceChildren.item(n));
            request.setSignature(signature);
            break;
         }

         if (localName.equals(lookups[3])) {
            ElementUri keyInfo = ElementUri.fromNode(sourceChildren.item(n));
            request.setKeyInfo(keyInfo);
            break;
         }
      }

      // The error message joins entry 4, key and entry 2. Only an empty child list throws;
      // unmatched children, or a null shared key that skips the loop, still return a request with
      // neither part set.
      if (sourceChildren.getLength() == 0) {
         throw new XmlException(lookups[4] + key + lookups[2]);
      } else {
         return request;
      }
   }

   private static final String[] lookups;

   // Decodes the obfuscated lookup strings.
   static {
      String[] decoded = new String[5];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 17;
      int xorKey = 56;
      boolean lastPart = false;
      int pos = -1;

      // Each iteration decodes chunkLength characters starting after pos, and the character after
      // that chunk gives the next length.
      while(true) {
         ++pos;
         // Because pos begins at -1 and is incremented first, decoding starts at index 0 and skips
         // each length character afterwards.
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            switch(j % 7) {
            case 0:
               mask = 108;
               break;
            case 1:
               mask = 78;
               break;
            case 2:
               mask = 20;
               break;
            case 3:
               mask = 14;
               break;
            case 4:
               mask = 19;
               break;
            case 5:
               mask = 42;
               break;
            default:
               mask = 35;
               break;
            }

            // The mask cycles through seven values by index mod 7 and is combined with xorKey
            // before the XOR.
            chars[j] = (char)(chars[j] ^ (xorKey ^ mask));
            ++j;
         } while(j < chars.length);

         decoded[count++] = (new String(chars)).intern();
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
         } else if (lastPart) {
            break;
         } else {
            data = "";
            dataLength = "".length();
            chunkLength = 12;
            xorKey = 30;
            lastPart = true;
            pos = -1;
         }
      }

      lookups = decoded;
      // The key is entry 0, so reordering the decoded entries changes the key.
      key = lookups[0];
   }
}
