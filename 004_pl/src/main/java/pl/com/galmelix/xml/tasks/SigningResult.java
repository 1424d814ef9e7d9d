package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public class SigningResult extends AbstractResultType {
   private static final String[] tagNames;
   public static final String SIGNING_RESULT_TAG;

   static {
      String[] decoded = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u000b';
      int key = 6;
      int offset = -1;
      boolean secondPart = false;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         // each chunk is XOR-decoded in place; the first character is always processed
         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 22;
               break;
            case 1:
               mask = 68;
               break;
            case 2:
               mask = 103;
               break;
            case 3:
               mask = 32;
               break;
            case 4:
               mask = 100;
               break;
            case 5:
               mask = 64;
               break;
            default:
               mask = 107;
            }

            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         decoded[count++] = (new String(chars)).intern();
         offset += chunkLength;
         if(offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         if(secondPart) {
            break;
         }

         // the table continues in a second packed string with another key
         secondPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = '\r';
         offset = -1;
         key = 122;
      }

      tagNames = decoded;
      SIGNING_RESULT_TAG = tagNames[9];
   }

   public byte[] encodeXML(String namespace, String prefix) {
      return this.encodeXML(tagNames[8], namespace, prefix);
   }

   public static SigningResult decode(Node node) throws XmlException {
      SigningResult result = new SigningResult();
      boolean disabled = DataObject.isDisabled();
      result.setNode(node);
      NodeList childNodes = node.getChildNodes();
      int index = 0;

      while(index < childNodes.getLength()) {
         if(disabled) {
            break;
         }

         String localName = childNodes.item(index).getLocalName();
         if(localName != null) {
            if(localName.equals(tagNames[5])) {
               result.setResult(Result.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[0])) {
               result.setDescription(Description.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[3])) {
               result.setSigningCertificate(SigningCertificate.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[2])) {
               result.setDigestAlgorithm(DigestAlgorithm.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[1])) {
               result.setSignatureAlgorithm(SignatureAlgorithm.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[6])) {
               result.setTimeStampingCertificate(TimeStampingCertificate.decode(childNodes.item(index)));
            } else if(localName.equals(tagNames[4])) {
               result.setDataTimeStampingCertificate(Certificate2.decodeCertificate(childNodes.item(index)));
            }
         }

         ++index;
      }

      try {
         if(childNodes.getLength() == 0) {
            throw new XmlException(tagNames[7]);
         }

         return result;
      } catch (XmlException exception) {
         throw propagate(exception);
      }
   }

   private static XmlException propagate(XmlException exception) {
      return exception;
   }
}
