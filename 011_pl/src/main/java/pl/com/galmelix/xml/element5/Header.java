package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends XmlNodeBase {
   public static final String TAG_NAME;
   private String value = null;
   private RowList child = null;
   private static final String[] LOOKUP;

   // decodes the packed string table
   static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u0002';
      int pos = -1;
      int key = 21;
      boolean secondPass = false;

      while(true) {
         pos++;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 109;
               break;
            case 1:
               mask = 97;
               break;
            case 2:
               mask = 23;
               break;
            case 3:
               mask = 104;
               break;
            case 4:
               mask = 34;
               break;
            case 5:
               mask = 127;
               break;
            default:
               mask = 65;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         if((pos += segmentLength) < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }

         if(secondPass) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = '\b';
         pos = -1;
         key = 95;
         secondPass = true;
      }

      LOOKUP = decoded;
      TAG_NAME = LOOKUP[2];
   }

   public RowList getChild() {
      return this.child;
   }

   public void setChild(RowList child) {
      this.child = child;
   }

   public String getValue() {
      return this.value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public byte[] encode(String indent, String encoding, String separator) {
      XmlWriter writer = new XmlWriter(encoding, separator);
      String basePrefix = BaseElement.getPrefix();
      writer.writeIndented(indent + LOOKUP[1]);
      if(basePrefix == null) {
         if(this.value != null) {
            writer.writeAttribute(LOOKUP[0], this.value);
         }

         writer.writeBlankLine(this.valid);
         writer.writeRawBytes(this.child.write(indent, encoding + "", separator));
         writer.writeOpenTag(indent + LOOKUP[2]);
      }

      return writer.getOutput();
   }

   public static Header parse(Node node, int index) throws XmlException {
      Header header = new Header();
      header.setNode(node);
      header.setIndex(index);
      NamedNodeMap attributes = node.getAttributes();
      String basePrefix = BaseElement.getPrefix();
      Node attribute = attributes.getNamedItem(LOOKUP[4]);
      Node source;
      // a set flag reads the children of the attribute node and stops after the first child
      if(basePrefix != null) {
         source = attribute;
      } else {
         if(attribute != null) {
            header.setValue(attributes.getNamedItem(LOOKUP[4]).getNodeValue());
         }

         source = node;
      }

      NodeList children = source.getChildNodes();
      int position = 0;

      while(position < children.getLength()) {
         String localName = children.item(position).getLocalName();
         if(basePrefix != null || localName != null) {
            if(basePrefix == null) {
               localName = children.item(position).getLocalName();
            }

            if(localName.equals(LOOKUP[3])) {
               header.setChild(RowList.parse(children.item(position), index));
               if(basePrefix == null) {
                  return header;
               }
            }
         }

         ++position;
         if(basePrefix != null) {
            return header;
         }
      }

      return header;
   }

   private static XmlException rethrow(XmlException exception) {
      return exception;
   }
}
