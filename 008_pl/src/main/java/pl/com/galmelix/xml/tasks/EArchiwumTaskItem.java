package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.archive.EArchiwumFile;
import pl.com.galmelix.crypto.library.archive.FileStatus;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EArchiwumTaskItem extends XmlBase {
   public static final String NAME;
   private EArchiwumSignedData signedData = null;
   private EArchiwumSignature signature = null;
   private EarchiwumMetadata metadata = null;
   private EArchiwumFile file = null;
   private String itemId = null;
   private Result result = null;
   private static final String[] strings;

   static {
      // Decodes the string table; every chunk after the first is preceded by a character holding its length.
      String[] decoded = new String[9];
      int count = 0;
      String packed = "";
      int length = "".length();
      char chunkLength = '\u0002';
      int position = -1;
      int key = 41;
      boolean lastSegment = false;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 119;
                  break;
               case 1:
                  mask = 69;
                  break;
               case 2:
                  mask = 74;
                  break;
               case 3:
                  mask = 95;
                  break;
               case 4:
                  mask = 106;
                  break;
               case 5:
                  mask = 53;
                  break;
               default:
                  mask = 31;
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
         chunkLength = '\u0011';
         position = -1;
         key = 55;
         lastSegment = true;
      }

      strings = decoded;
      NAME = strings[4];
   }

   public String getId() {
      return this.itemId;
   }

   public void setId(String id) {
      this.itemId = id;
   }

   public Result getResult() {
      int flag = DataObject.getFlag();
      EArchiwumTaskItem item = this;
      if (flag != 0) {
         if (item.result != null) {
            return this.result;
         }

         item = this;
      }

      if (flag != 0) {
         if (item.file == null) {
            this.result = new Result(strings[8], FileStatus.NONE.getCode());
            if (flag != 0) {
               return this.result;
            }
         }

         item = this;
      }

      item.result = new Result(this.file.getStatus().getMessage(), this.file.getStatus().getCode());
      return this.result;
   }

   public void setResult(Result result) {
      this.result = result;
   }

   public void setEArchiwumFile(EArchiwumFile file) {
      this.file = file;
   }

   public EArchiwumSignedData getEArchiwumSignedData() {
      return this.signedData;
   }

   public void setEArchiwumSignedData(EArchiwumSignedData signedData) {
      this.signedData = signedData;
   }

   public EArchiwumSignature getEArchiwumSignature() {
      return this.signature;
   }

   public void setEArchiwumSignature(EArchiwumSignature signature) {
      this.signature = signature;
   }

   public EarchiwumMetadata getEArchiwumMetadata() {
      return this.metadata;
   }

   public void setEArchiwumMetadata(EarchiwumMetadata metadata) {
      this.metadata = metadata;
   }

   public static EArchiwumTaskItem decode(Node node) throws XmlException {
      EArchiwumTaskItem item = new EArchiwumTaskItem();
      int flag = DataObject.getFlag();
      item.setNode(node);
      NamedNodeMap attributes = node.getAttributes();
      Node source = attributes.getNamedItem(strings[0]);
      if (flag != 0) {
         if (source != null) {
            item.setId(attributes.getNamedItem(strings[0]).getNodeValue());
         }

         source = node;
      }

      NodeList childNodes = source.getChildNodes();

      // Child elements are only read when the flag is set.
      if (flag != 0) {
         for (int index = 0; index < childNodes.getLength(); index++) {
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
               continue;
            }

            localName = childNodes.item(index).getLocalName();
            if (localName.equals(strings[6])) {
               EArchiwumSignature signature = EArchiwumSignature.decode(childNodes.item(index));
               item.setEArchiwumSignature(signature);
            } else if (childNodes.item(index).getLocalName().equals(strings[3])) {
               EArchiwumSignedData data = EArchiwumSignedData.decode(childNodes.item(index));
               item.setEArchiwumSignedData(data);
            } else if (childNodes.item(index).getLocalName().equals(strings[1])) {
               item.setEArchiwumMetadata(EarchiwumMetadata.decode(childNodes.item(index)));
            }
         }
      }

      if (childNodes.getLength() == 0) {
         throw new XmlException(strings[2]);
      } else {
         return item;
      }
   }

   public byte[] encodeXML(String prefix, String namespace) {
      XmlWriter writer = new XmlWriter(prefix, namespace);
      writer.writePrefixed(strings[7]);
      writer.writeAttribute(strings[5], this.itemId);
      writer.writeEmptyLine(this.dirty);
      writer.writeRawBytes(this.signedData.encodeXML(prefix + "", namespace));
      writer.writeRawBytes(this.signature.encodeXML(prefix + "", namespace));
      writer.writeRawBytes(this.metadata.encodeXML(prefix + "", namespace));
      writer.writeRawBytes(this.getResult().encodeXML(prefix + "", namespace));
      writer.writeElement(strings[4]);
      return writer.toByteArray();
   }
}
