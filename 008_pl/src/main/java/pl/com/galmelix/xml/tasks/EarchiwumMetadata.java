package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EarchiwumMetadata extends XmlBase {
   public static final String NAME;
   private URI uri = null;

   public URI getURI() {
      return this.uri;
   }

   public void setURI(URI uri) {
      this.uri = uri;
   }

   public byte[] encodeXML(String prefix, String namespace) {
      return this.encodeXML(strings[0], prefix, namespace);
   }

   public byte[] encodeXML(String name, String prefix, String namespace) {
      int state = DataObject.getState();
      XmlWriter writer = new XmlWriter(prefix, namespace);
      writer.writeValue(name, this.dirty);
      if (state == 0) {
         if (this.uri != null) {
            writer.writeRawBytes(this.uri.encodeXML(prefix, namespace));
         }

         writer.writeElement(name);
      }

      return writer.toByteArray();
   }

   public static EarchiwumMetadata decode(Node node) throws XmlException {
      int flag = DataObject.getFlag();
      EarchiwumMetadata metadata = new EarchiwumMetadata();
      metadata.setNode(node);
      NodeList childNodes = node.getChildNodes();

      // Child elements are only read when the flag is set; reading stops at the first URI element.
      if (flag != 0) {
         for (int index = 0; index < childNodes.getLength(); index++) {
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
               continue;
            }

            localName = childNodes.item(index).getLocalName();
            if (localName.equals(strings[2])) {
               URI uri = URI.decode(childNodes.item(index));
               metadata.setURI(uri);
               break;
            }
         }
      }

      if (childNodes.getLength() == 0) {
         throw new XmlException(strings[3]);
      } else {
         return metadata;
      }
   }

   private static final String[] strings;

   static {
      // Decodes the string table; every chunk after the first is preceded by a character holding its length.
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int length = "".length();
      char chunkLength = '\b';
      int position = -1;
      int key = 14;
      boolean lastSegment = false;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 17;
                  break;
               case 1:
                  mask = 117;
                  break;
               case 2:
                  mask = 50;
                  break;
               case 3:
                  mask = 7;
                  break;
               case 4:
                  mask = 14;
                  break;
               case 5:
                  mask = 45;
                  break;
               default:
                  mask = 7;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < length) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if (lastSegment) {
            break;
         }

         packed = "";
         length = "".length();
         chunkLength = '\u0003';
         position = -1;
         key = 34;
         lastSegment = true;
      }

      strings = decoded;
      NAME = strings[1];
   }
}
