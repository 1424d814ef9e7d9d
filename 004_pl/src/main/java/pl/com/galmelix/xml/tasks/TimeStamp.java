/*
 * Decodes a DOM element into a `TimeStamp` and encodes it back. `decode` reads an optional URI
 * attribute and then the GMT time and time-stamping certificate children. `encodeXML` writes the
 * `uri`, `gmtTime` and `timeStampingCertificate` values back out; `encodeXML` does not declare
 * these itself. Both directions use a private name table built by `unpack` at class load.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStamp
      extends AbstractTimeStamp
{
   public static TimeStamp decode(Node node)
         throws XmlException
   {
      TimeStamp timeStamp = new TimeStamp();
      timeStamp.setNode(node);
      NamedNodeMap attrs = node.getAttributes();
      boolean enabled = DataObject.isEnabled();
      java.net.URI sig = null;
      try {
         Node nn = attrs.getNamedItem(elementNames[4]);
         if (nn != null) {
            // A malformed URI is rethrown as XmlException with the original as cause.
            sig = new java.net.URI(attrs.getNamedItem(elementNames[2]).getNodeValue());
            timeStamp.setURI(sig);
         }
      }
      catch (URISyntaxException e) {
         throw new XmlException(e.getMessage(), e);
      }


      NodeList children = node.getChildNodes();

      // Unlike `TimeSource`, there is no break, so every matching child is decoded and a later
      // duplicate replaces an earlier one.
      for (int i = 0; i < children.getLength(); i++) {
         if (!enabled) break;
         String localName = children.item(i).getLocalName();
         if (localName == null) continue;
         if (localName.equals(elementNames[6])) {
            GMTTime gmtTime = GMTTime.decode(children.item(i));
            timeStamp.setGMTTime(gmtTime);
         }
         else if (children.item(i).getLocalName().equals(elementNames[1])) {
            TimeStampingCertificate cert = TimeStampingCertificate.decode(children.item(i));
            timeStamp.setTimeStampingCertificate(cert);
         }
      }
      // Only a childless node fails; children with other names are ignored.
      if (children.getLength() == 0) throw new XmlException(elementNames[3]);
      return timeStamp;
   }

   public byte[] encodeXML(String ns, String prefix)
   {
      boolean disabled = DataObject.isDisabled();
      XmlWriter w = new XmlWriter(ns, prefix);
      w.writeIndented(elementNames[5]);
      if (!disabled) {
         // The URI attribute is optional and written in ASCII form.
         if (uri != null) {
            w.writeAttribute(elementNames[2], uri.toASCIIString());
         }
         w.writeBlankLine(modified);
         // Both `gmtTime` and `timeStampingCertificate` must be set before encoding.
         w.writeRawBytes(gmtTime.encodeXML(ns +"", prefix));
         w.writeRawBytes(timeStampingCertificate.encodeXML(ns +"", prefix));
         // Closes with entry 0, the value exposed as `elementName`.
         w.writeOpenTag(elementNames[0]);
      }
      return w.getOutput();
   }

   private static final String[] elementNames;
   public static final String elementName;
   static {
      String[] names = new String[7];
      // The second call starts at the count returned by the first, so the two blocks share one
      // array.
      int count = unpack("", '\t', 26, names, 0);
      unpack("", '\t', 60, names, count);
      elementNames = names;
      elementName = elementNames[0];
   }

   // Names are stored as length-prefixed segments, each XORed with the block key and a 7-step table.
   private static int unpack(String packed, int firstLength, int key, String[] names, int count)
   {
      int length = firstLength;
      int pos = -1;
      do {
         pos++;
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
               // Same scheme as in `TimeSource`, with its own seven masks and block keys.
               case 0 : mask = 65; break;
               case 1 : mask = 97; break;
               case 2 : mask = 23; break;
               case 3 : mask = 103; break;
               case 4 : mask = 91; break;
               case 5 : mask = 64; break;
               default : mask = 95; break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
            k++;
         } while (k < chars.length);
         names[count++] = new String(chars).intern();
         pos += length;
         // Reads the next segment's length only while input remains, which ends the outer loop
         // exactly at the end of `packed`.
         if (pos < packed.length()) length = packed.charAt(pos);
      } while (pos < packed.length());
      return count;
   }

}
