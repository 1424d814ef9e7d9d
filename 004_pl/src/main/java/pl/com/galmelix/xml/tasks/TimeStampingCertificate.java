/*
 * Builds a time-stamping certificate object from a DOM element and turns it back into XML bytes. A
 * static initializer fills an eleven-entry string table once, when the class loads, and decode and
 * encodeXML pick entries from it by position. decode reads an attribute, then walks child
 * elements, matches each local name against table entries and passes the child to the matching
 * type's decode. encodeXML hands one table entry, as the element name, to the inherited encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class TimeStampingCertificate extends AbstractCertificateType {
   private static final String[] STRINGS;
   public static final String TAG_NAME;
   // Decodes the string table; it is stored in two encoded parts, each with its own key.
   static {
      // Slots are filled in order, one per decoded segment, so the positions used by decode and
      // encodeXML depend on the segment order.
      String[] strings = new String[11];
      int count = 0;
      String encoded = "";
      int length = "".length();
      int segmentLength = 15;
      int offset = -1;
      int key = 126;
      boolean lastPart = false;

      while(true) {
         ++offset;
         // offset is advanced past the length char before reading, because each length is stored
         // just before its segment.
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 80;
               break;
            case 1:
               mask = 75;
               break;
            case 2:
               mask = 36;
               break;
            case 3:
               mask = 83;
               break;
            case 4:
               mask = 77;
               break;
            case 5:
               mask = 66;
               break;
            default:
               mask = 16;
            }

            // Each char is XORed with the part's key combined with a mask that repeats every 7
            // positions; for example, index 8 uses the mask of index 1, which is 75.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         strings[count++] = (new String(chars)).intern();
         if((offset += segmentLength) < length) {
            segmentLength = encoded.charAt(offset);
            continue;
         }

         // When the first part runs out, the loop resets with key 74 and a first segment length of
         // 7, and then stops after the second part.
         if(lastPart) {
            break;
         }

         encoded = "";
         length = "".length();
         segmentLength = 7;
         offset = -1;
         key = 74;
         lastPart = true;
      }

      STRINGS = strings;
      TAG_NAME = STRINGS[10];
   }

   public static TimeStampingCertificate decode(Node node) throws XmlException {
      TimeStampingCertificate certificate = new TimeStampingCertificate();
      // The flag is read once and governs both blocks below; when it is false, children come from
      // the attribute node instead of the element, and no setters run.
      boolean enabled = DataObject.isEnabled();
      certificate.setNode(node);
      NamedNodeMap attributes = node.getAttributes();
      Node source = attributes.getNamedItem(STRINGS[0]);
      if(enabled) {
         if(source != null) {
            // The certificate type is set only when the STRINGS[0] attribute exists.
            certificate.setCertificateType(attributes.getNamedItem(STRINGS[4]).getNodeValue());
         }

         source = node;
      }

      NodeList childNodes = source.getChildNodes();
      if(enabled) {
         for(int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            // Text and comment children have a null local name under DOM Level 2, so they are
            // skipped.
            if(localName == null) {
               continue;
            }

            // Children with unmatched names are ignored, and a repeated name overwrites the value
            // set earlier.
            if(STRINGS[9].equals(localName)) {
               certificate.setSubject(Subject.decode(childNodes.item(i)));
            } else if(STRINGS[1].equals(localName)) {
               certificate.setIssuer(Issuer.decode(childNodes.item(i)));
            } else if(STRINGS[5].equals(localName)) {
               certificate.setSerial(Serial.decode(childNodes.item(i)));
            } else if(STRINGS[6].equals(localName)) {
               certificate.setValidFrom(ValidFrom.decode(childNodes.item(i)));
            } else if(STRINGS[3].equals(localName)) {
               certificate.setValidTo(ValidTo.decode(childNodes.item(i)));
            } else if(STRINGS[2].equals(localName)) {
               certificate.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
            }
         }
      }

      // A source with no child nodes raises an exception, even though the certificate object was
      // already filled.
      if(childNodes.getLength() == 0) {
         throw new XmlException(STRINGS[7]);
      } else {
         return certificate;
      }
   }

   public byte[] encodeXML(String prefix, String namespace) {
      return this.encodeXML(STRINGS[8], prefix, namespace);
   }
}
