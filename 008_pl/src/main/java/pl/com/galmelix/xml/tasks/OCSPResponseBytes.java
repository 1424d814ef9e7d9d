/*
 * Maps the bytes part of an OCSP response, which wraps a single basic response, to and from XML.
 * encodeXML writes a header value, the nested basic response and then the closing tag. decode
 * scans a DOM node's children and decodes the first child whose local name matches. Names come
 * from a static table built once by the static initializer, and decode's path depends on a flag
 * read from DataObject.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponseBytes
   extends XmlBase {

   /**
    * Must be set before encodeXML, which encodes it without a null check.
    */
   private BasicOCSPResponse basicOCSPResponse;

   public byte[] encodeXML(String encoding, String algorithm) {
      XmlWriter wr = new XmlWriter(encoding, algorithm);
      wr.writeValue(strings[1], dirty);
      wr.writeRawBytes(basicOCSPResponse.encodeXML(encoding, algorithm));
      // The closing tag comes after the nested content and uses tagName.
      wr.writeElement(tagName);
      return wr.toByteArray();
   }

   public static OCSPResponseBytes decode(Node node)
      throws XmlException {
      OCSPResponseBytes retVal = new OCSPResponseBytes();
      int flag = DataObject.getFlag();
      NodeList nodes = node.getChildNodes();
      // Starting at the child count makes the loop run zero times unless flag 0 resets start to 0,
      // so any other flag yields an empty object.
      int start = nodes.getLength();
      if (flag == 0) {
         if (start == 0) {
            // With flag 0, an element with no children is rejected.
            throw new XmlException(strings[2]);
         }
         retVal.setNode(node);
         start = 0;
      }
      for (int i = start; i < nodes.getLength(); i++) {
         String localName = nodes.item(i).getLocalName();
         // With flag 0, children with a null local name, such as text nodes, are skipped.
         if (flag != 0 || localName != null) {
            // setting BasicOCSPResponse: basicOCSPResponse
            if (localName.equals(strings[3])) {
               BasicOCSPResponse var = null;
               var = BasicOCSPResponse.decode(nodes.item(i));
               retVal.setBasicOCSPResponse(var);
               if (flag == 0) {
                  // Stops at the first matching child, so any later duplicate is ignored.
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

   public BasicOCSPResponse getBasicOCSPResponse() {
      return basicOCSPResponse;
   }

   public void setBasicOCSPResponse(BasicOCSPResponse basicOCSPResponse) {
      this.basicOCSPResponse = basicOCSPResponse;
   }

   //--------------obfuscated strings-----------------
   private final static String[] strings;

   public static final String tagName;
   static {
      // Fills the four-entry table. Each segment's characters are XORed with dw combined with a
      // key chosen by index modulo 7, then interned and stored in order. A second source with its
      // own length and dw follows before the loop ends.
      String[] s = new String[4];
      int n0 = 0;
      String s0 = "";
      int l1 = s0.length();
      int c = 17;
      int n1 = -1;
      int dw = 82;
      int n2 = -1;
      decrypt: for (;;) {
         n1++;
         char[] ca = s0.substring(n1, n1 + c).toCharArray();
         int i = 0;
         do {
            int k;
            switch (i % 7) {
            case 0:
               k = 75;
               break;
            case 1:
               k = 95;
               break;
            case 2:
               k = 44;
               break;
            case 3:
               k = 9;
               break;
            case 4:
               k = 30;
               break;
            case 5:
               k = 102;
               break;
            default:
               k = 50;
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
            c = 46;
            n1 = -1;
            dw = 90;
            n2 = 0;
         } else {
            break decrypt;
         }
      }// for strings
      strings = s;
      // The first table entry becomes the public tagName used as this element's closing tag.
      tagName = strings[0];
   }

}
