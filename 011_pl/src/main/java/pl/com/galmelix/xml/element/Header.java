package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends XmlNodeBase
{
   public static final String TAG_NAME;
   
   private UriResource keyInfo   = null;
   private BoolElement digest    = null;
   private static final String[] strings;
   
   public UriResource getKeyInfo()
   {
      return this.keyInfo;
   }
   
   public BoolElement getDigest()
   {
      return this.digest;
   }
   
   public void setKeyInfo(final UriResource keyInfo)
   {
      this.keyInfo = keyInfo;
   }
   
   public void setDigest(final BoolElement digest)
   {
      this.digest = digest;
   }
   
   public byte[] toBytes(final String namespace, final String prefix)
   {
      final XmlWriter xmlWriter = new XmlWriter(namespace, prefix);
      xmlWriter.writePrefixed(Header.strings[0], this.valid);
      xmlWriter.writeRawBytes(this.keyInfo.getBytes(new StringBuilder().append(namespace).append("").toString(), prefix));
      xmlWriter.writeRawBytes(this.digest.serialize(new StringBuilder().append(namespace).append("").toString(), prefix));
      xmlWriter.writeOpenTag(Header.strings[2]);
      return xmlWriter.getOutput();
   }
   
   public static Header parse(final Node node) throws XmlException
   {
      final Header header = new Header();
      header.setNode(node);
      final NodeList childNodes = node.getChildNodes();
      boolean b = Flags.isDisabled();
      int i = 0;
      // child elements are only read while the flag is set
      while (i < childNodes.getLength() && b) {
         final String localName = childNodes.item(i).getLocalName();
         if (localName != null) {
            if (localName.equals(Header.strings[3])) {
               header.setKeyInfo(UriResource.fromNode(childNodes.item(i)));
            }
            else if (localName.equals(Header.strings[1])) {
               header.setDigest(BoolElement.parse(childNodes.item(i)));
            }
         }
         ++i;
      }
      try {
         if (childNodes.getLength() == 0) {
            throw new XmlException(Header.strings[4]);
         }
         return header;
      }
      catch (XmlException ex7) {
         throw rethrow(ex7);
      }
   }
   
   private static XmlException rethrow(final XmlException ex) {
      return ex;
   }
   
   static {
      // the names are stored XOR-encoded in two packed parts, each part with its own key
      final String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u0014';
      int key = 81;
      boolean lastPart = false;
      int pos = -1;
      while (true) {
         pos++;
         final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 112;
                  break;
               case 1:
                  mask = 85;
                  break;
               case 2:
                  mask = 64;
                  break;
               case 3:
                  mask = 19;
                  break;
               case 4:
                  mask = 14;
                  break;
               case 5:
                  mask = 47;
                  break;
               default:
                  mask = 21;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }
         if (lastPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u0013';
         pos = -1;
         key = 122;
         lastPart = true;
      }
      strings = decoded;
      TAG_NAME = Header.strings[2];
   }
}
