package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlElement;

public class ValueElement extends XmlElement {
   public static final String elementName;
   private String text;


   public ValueElement() {
   }

   public ValueElement(String name, int value) {
      this.content = name;
      this.text = Integer.toString(value);
   }

   public String getText() {
      return this.text;
   }

   public void setText(String s) {
      this.text = s;
   }

   public byte[] toBytes(String priv, String key) {
      int[] keyTable = AbstractMessage.getKeyTable();
      XmlWriter xmlWriter = new XmlWriter(priv, key);
      xmlWriter.writeIndented(strings[3]);
      String check = this.text;
      if (keyTable == null) {
         if (this.text != null) {
            xmlWriter.writeAttribute(strings[4], this.text);
         }

         xmlWriter.writeEscaped(this.extraAttributes);
         check = this.content;
      }

      if (check != null) {
         xmlWriter.writeEscaped(this.content);
      }

      xmlWriter.writeOpenTag(strings[3]);
      return xmlWriter.getOutput();
   }

   public static ValueElement parse(Node node) throws XmlException {
      int[] keyTable = AbstractMessage.getKeyTable();
      if (node.getLocalName().equals(strings[0])) {
         ValueElement value = new ValueElement();
         value.parseAttributes(node);
         NamedNodeMap nodeAttributes = node.getAttributes();
         Node source = nodeAttributes.getNamedItem(strings[2]);
         if (keyTable == null) {
            if (source != null) {
               value.setText(nodeAttributes.getNamedItem(strings[4]).getNodeValue());
            }

            source = node;
         }

         Node child = source.getChildNodes().item(0);
         if (keyTable == null && child != null) {
            value.setContent(XmlSerializer.passThrough(child.getNodeValue()));
            return value;
         }

         value.setContent("");
         return value;
      } else {
         throw new XmlException(strings[1]);
      }
   }

   private static final String[] strings;

   // decodes the packed string table
   static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u000b';
      int pos = -1;
      int key = 22;
      boolean lastPart = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;

         do {
            char c = chars[i];
            switch(i % 7) {
            case 0:
               c ^= key ^ 40;
               break;
            case 1:
               c ^= key ^ 103;
               break;
            case 2:
               c ^= key ^ 29;
               break;
            case 3:
               c ^= key ^ 37;
               break;
            case 4:
               c ^= key ^ 81;
               break;
            case 5:
               c ^= key ^ 44;
               break;
            default:
               c ^= key ^ 72;
            }

            chars[i] = c;
            ++i;
         } while(i < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\u000b';
         pos = -1;
         key = 89;
         lastPart = true;
      }

      strings = decoded;
      elementName = strings[3];
   }
}
