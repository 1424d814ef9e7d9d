package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriMapping extends XmlNodeBase {
   public static final String ELEMENT;
   private URI key = null;
   private URI value;
   private static final String[] STRINGS;

   // Decodes the packed string table: two blocks, each XOR-masked with its own key.
   static {
      String[] strings = new String[9];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u000e';
      int offset = -1;
      int xorKey = 102;
      boolean secondBlock = false;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 106;
               break;
            case 1:
               mask = 122;
               break;
            case 2:
               mask = 99;
               break;
            case 3:
               mask = 79;
               break;
            case 4:
               mask = 73;
               break;
            case 5:
               mask = 43;
               break;
            default:
               mask = 72;
               break;
            }

            chars[pos] = (char)(chars[pos] ^ (xorKey ^ mask));
            ++pos;
         } while(pos < chars.length);

         strings[count++] = new String(chars).intern();
         offset += chunkLength;
         if(offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         if(secondBlock) {
            break;
         }

         secondBlock = true;
         packed = "";
         packedLength = "".length();
         chunkLength = '+';
         offset = -1;
         xorKey = 109;
      }

      STRINGS = strings;
      ELEMENT = STRINGS[0];
   }

   public URI getKey() {
      return this.key;
   }

   public void setKey(URI key) {
      this.key = key;
   }

   public URI getValue() {
      return this.value;
   }

   public void setValue(URI value) {
      this.value = value;
   }

   public byte[] toBytes(String indent, String encoding) {
      XmlWriter writer = new XmlWriter(indent, encoding);
      writer.writePrefixed(STRINGS[0], this.valid);
      if(this.key != null) {
         UriElement keyElement = new UriElement();
         keyElement.setKeyName(this.key.toASCIIString());
         writer.writeRawBytes(keyElement.encode(indent, encoding));
      }

      ResourceLocation location = new ResourceLocation();
      location.setKeyName(this.value.toASCIIString());
      writer.writeRawBytes(location.encode(indent, encoding));
      writer.writeOpenTag(STRINGS[0]);
      return writer.getOutput();
   }

   public static UriMapping parse(Node node) throws XmlException {
      UriMapping mapping = new UriMapping();
      String[] flags = Defaults.flags();
      NodeList childNodes = node.getChildNodes();

      for(int i = 0; i < childNodes.getLength(); ++i) {
         if(flags != null) {
            break;
         }

         String localName = childNodes.item(i).getLocalName();
         if(localName == null) {
            continue;
         }

         if(localName.equals(STRINGS[2])) {
            ResourceLocation location = ResourceLocation.parse(childNodes.item(i));
            try {
               mapping.setValue(location.toUri());
            } catch (URISyntaxException e) {
               throw new XmlException(STRINGS[1] + location + STRINGS[4] + STRINGS[3]);
            }
         } else if(localName.equals(STRINGS[5])) {
            UriElement element = UriElement.fromNode(childNodes.item(i));
            try {
               mapping.setKey(element.toUri());
            } catch (URISyntaxException e) {
               throw new XmlException(STRINGS[6] + element + STRINGS[8] + STRINGS[0]);
            }
         }
      }

      if(childNodes.getLength() == 0) {
         throw new XmlException(STRINGS[7]);
      }

      return mapping;
   }
}
