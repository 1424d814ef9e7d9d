/*
 * Builds a request from a DOM node by scanning its children for one of two local names taken from
 * the lookup table. A match on the first name becomes the signature as an AttachmentElement, and a
 * match on the second becomes the key info as an ElementUri. The static initializer fills the
 * lookup table before parse can run and copies its entry 4 into key. encode passes that key, with
 * the caller's uid and type, to the inherited buildSignedData.
 */
package pl.com.galmelix.xml.element.reader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.AbstractRequest;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.ElementUri;

public class ListParser extends AbstractRequest {
   /**
    * The field is public and not final, so a reassignment changes what every later encode call and
    * error message uses.
    */
   public static String key;

   public byte[] encode(String uid, String type) {
      return buildSignedData(key, uid, type);
   }

   public static ListParser parse(Node node) throws XmlException {
      ListParser request = new ListParser();
      String sharedKey = ConfigBase.getSharedKey();
      request.setNode(node);
      NodeList sourceChildren = node.getChildNodes();

      // Only the first recognised child element is taken.
      for(int n = 0; sharedKey != null && n < sourceChildren.getLength(); ++n) {
         // Non-element nodes such as text have a null local name and are skipped.
         String localName = sourceChildren.item(n).getLocalName();
         if (localName == null) {
            continue;
         }

         if (localName.equals(lookups[0])) {
            AttachmentElement signature = AttachmentElement.fromNode(sourceChildren.item(n));
            request.setSignature(signature);
            break;
         }

         if (localName.equals(lookups[2])) {
            ElementUri keyInfo = ElementUri.fromNode(sourceChildren.item(n));
            request.setKeyInfo(keyInfo);
            break;
         }
      }

      // The method throws only when the node has no children at all. Children that match neither
      // name still give a request with no signature and no key info, and so does a null shared
      // key, which stops the loop before its first pass.
      if (sourceChildren.getLength() == 0) {
         throw new XmlException(lookups[1] + key + lookups[3]);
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
      int chunkLength = 3;
      int xorKey = 63;
      boolean lastPart = false;
      int pos = -1;

      // Each pass decodes one chunk of chunkLength characters, then reads the character just past
      // the chunk as the next chunk's length.
      while(true) {
         ++pos;
         // pos starts at -1 and is incremented before the read, so the first chunk begins at index
         // 0 and each later chunk begins just after its length character.
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            switch(j % 7) {
            case 0:
               mask = 71;
               break;
            case 1:
               mask = 12;
               break;
            case 2:
               mask = 39;
               break;
            case 3:
               mask = 13;
               break;
            case 4:
               mask = 96;
               break;
            case 5:
               mask = 49;
               break;
            default:
               mask = 19;
               break;
            }

            // Each char is XORed with xorKey combined with one of seven masks picked by the char's
            // index mod 7.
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
            chunkLength = 5;
            xorKey = 27;
            lastPart = true;
            pos = -1;
         }
      }

      lookups = decoded;
      // Entry 4 becomes key, so the order of the decoded entries decides which entry is the key.
      key = lookups[4];
   }
}
