/*
 * Maps an OCSP response to and from XML. The response holds a status part and an optional bytes
 * part. encodeXML writes a header value and then the status. Unless the encode flag from
 * DataObject is 0, it then writes the bytes part and the closing element. decode scans a DOM
 * node's children and fills at most one of the two parts, taken from the first child whose local
 * name matches. Element names come from the static strings table, which the static initializer
 * builds when the class loads.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponse
   extends XmlBase {

   /**
    * Must be set before encodeXML, which calls its encodeXML without checking for null.
    */
   private OCSPResponseStatus ocspResponseStatus;
   /**
    * Optional part: encodeXML skips it when null, and decode leaves it null whenever the status
    * part matched first.
    */
   private OCSPResponseBytes ocspResponseBytes;

   public byte[] encodeXML(String encoding, String algorithm) {
      int flag = DataObject.getEncodeFlag();
      XmlWriter wr = new XmlWriter(encoding, algorithm);
      wr.writeValue(strings[1], dirty);
      wr.writeRawBytes(ocspResponseStatus.encodeXML(encoding, algorithm));
      // With an encode flag of 0, output stops after the status, so neither the bytes part nor the
      // closing element is written.
      if (flag == 0)
         return wr.toByteArray();
      if (ocspResponseBytes != null) {
         wr.writeRawBytes(ocspResponseBytes.encodeXML(encoding, algorithm));
      }
      // Written last so the closing element follows both nested parts.
      wr.writeElement(responseTag);
      return wr.toByteArray();
   }

   public static OCSPResponse decode(Node node)
      throws XmlException {
      int flag = DataObject.getFlag();
      OCSPResponse retVal = new OCSPResponse();
      NodeList nodes = node.getChildNodes();
      // Starting at the child count means the loop runs zero times unless the flag is 0, which
      // resets start to 0; any other flag returns an empty object.
      int start = nodes.getLength();
      if (flag == 0) {
         if (start == 0) {
            // With flag 0, an element without child nodes is rejected.
            throw new XmlException(strings[0]);
         }
         retVal.setNode(node);
         start = 0;
      }
      for (int i = start; i < nodes.getLength(); i++) {
         String localName = nodes.item(i).getLocalName();
         // With flag 0, children whose local name is null, such as DOM text nodes, are skipped.
         if (flag != 0 || localName != null) {
            boolean matches = localName.equals(strings[2]);
            if (flag == 0) {
               // setting variable: ocspResponseStatus
               if (matches) {
                  OCSPResponseStatus var = null;
                  var = OCSPResponseStatus.decode(nodes.item(i));
                  retVal.setOcspResponseStatus(var);
                  // Returning here means only the first matching child is decoded, so a bytes
                  // element after the status is never read.
                  return retVal;
               }
               // Reached only when the child did not match the status name, so one child fills at
               // most one field.
               matches = nodes.item(i).getLocalName().equals(strings[4]);
            }
            // setting variable: ocspResponseBytes
            if (matches) {
               OCSPResponseBytes var = null;
               var = OCSPResponseBytes.decode(nodes.item(i));
               retVal.setOcspResponseBytes(var);
               if (flag == 0) {
                  return retVal;
               }
            }
         }// getLocalName() != null
         if (flag != 0) {
            return retVal;
         }
      }// nodes
      return retVal;
   }

   public OCSPResponseStatus getOcspResponseStatus() {
      return ocspResponseStatus;
   }

   public void setOcspResponseStatus(OCSPResponseStatus ocspResponseStatus) {
      this.ocspResponseStatus = ocspResponseStatus;
   }

   public OCSPResponseBytes getOcspResponseBytes() {
      return ocspResponseBytes;
   }

   public void setOcspResponseBytes(OCSPResponseBytes ocspResponseBytes) {
      this.ocspResponseBytes = ocspResponseBytes;
   }

   //--------------obfuscated strings-----------------
   private final static String[] strings;

   public static final String responseTag;
   static {
      // Fills the five-entry table. Each character of a source segment is XORed with dw combined
      // with a key picked by its index modulo 7, then interned and stored in order. When the first
      // source runs out, a second source is processed with its own starting length, and then the
      // loop ends.
      String[] s = new String[5];
      int n0 = 0;
      String s0 = "";
      int l1 = s0.length();
      int c = 41;
      int n1 = -1;
      int dw = 99;
      int n2 = -1;
      decrypt: for (;;) {
         n1++;
         char[] ca = s0.substring(n1, n1 + c).toCharArray();
         int i = 0;
         do {
            int k;
            switch (i % 7) {
            case 0:
               k = 45;
               break;
            case 1:
               k = 77;
               break;
            case 2:
               k = 56;
               break;
            case 3:
               k = 23;
               break;
            case 4:
               k = 46;
               break;
            case 5:
               k = 52;
               break;
            default:
               k = 84;
               break;
            }
            ca[i] ^= dw ^ k;
            i++;
         } while (i < ca.length);
         String _str = new String(ca).intern();
         s[n0++] = _str;
         n1 += c;
         if (n1 < l1) {
            // the next segment's length is stored in front of it
            c = s0.charAt(n1);
         } else if (n2 != 0) {
            // continue with the second encoded string
            s0 = "";
            l1 = s0.length();
            c = 12;
            n1 = -1;
            dw = 99;
            n2 = 0;
         } else {
            break decrypt;
         }
      }// for strings
      strings = s;
      // The fourth table entry becomes the public element name that encodeXML closes with.
      responseTag = strings[3];
   }

}
