package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.StringTable;

public class Envelope2 extends StringTable {
   public static final String tableName;
   private static final String[] table;

   // decodes the packed string table, first part with key 18, second part with key 40
   static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\r';
      int position = -1;
      int xorKey = 18;
      boolean lastPart = false;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 55;
                  break;
               case 1:
                  mask = 123;
                  break;
               case 2:
                  mask = 102;
                  break;
               case 3:
                  mask = 80;
                  break;
               case 4:
                  mask = 108;
                  break;
               case 5:
                  mask = 47;
                  break;
               default:
                  mask = 61;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         if (position < packedLength) {
            segmentLength = packed.charAt(position);
         } else if (lastPart) {
            break;
         } else {
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0003';
            position = -1;
            xorKey = 40;
            lastPart = true;
         }
      }

      table = decoded;
      tableName = table[4];
   }

   public byte[] encrypt(String prefix, String namespace) {
      return encryptElement(table[0], prefix, namespace);
   }

   public static Envelope2 parse(Node node) throws XmlException {
      String key = Message.getKey();
      Envelope2 envelope = new Envelope2();
      envelope.load(node);
      NodeList children = node.getChildNodes();

      if (key != null) {
         for (int index = 0; index < children.getLength(); index++) {
            if (children.item(index).getLocalName() == null) {
               continue;
            }

            // parsing stops at the first recognised child
            if (children.item(index).getLocalName().equals(table[3])) {
               ResourceElement resource = ResourceElement.parseResource(children.item(index));
               envelope.addResource(resource);
               break;
            }

            if (children.item(index).getLocalName().equals(table[1])) {
               EmbeddedFile embeddedFile = EmbeddedFile.fromNode(children.item(index));
               envelope.addEmbeddedFile(embeddedFile);
               break;
            }
         }
      }

      if (children.getLength() == 0) {
         throw new XmlException(table[2]);
      } else {
         return envelope;
      }
   }

   private static XmlException rethrow(XmlException exception) {
      return exception;
   }
}
