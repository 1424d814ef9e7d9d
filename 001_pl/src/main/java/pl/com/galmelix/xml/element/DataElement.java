package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class DataElement
extends NodeBase {
   public static String tagName;
   private String text;
   private ResourceElement content;
   private BinaryResource extension;
   private static final String[] strings;


   public DataElement() {
      this.text = null;
      this.content = null;
      this.extension = null;
   }

   public BinaryResource getExtension() {
      return this.extension;
   }

   public void setExtension(BinaryResource extension) {
      this.extension = extension;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public ResourceElement getContent() {
      return this.content;
   }

   public void setContent(ResourceElement content) {
      this.content = content;
   }

   public byte[] encode(String offset, String charset) {
      String sessionKey = Message.getSessionKey();
      XmlWriter xml = new XmlWriter(offset, charset);
      xml.writeIndented(tagName);
      if(sessionKey == null) {
         if(this.text != null) {
            String name = strings[2];
            String s = this.text;
            xml.writeAttribute(name, s);
         }

         xml.writeIndent(valid);
         if(this.content != null) {
            byte[] contentBytes = this.content.encode(String.valueOf(offset), charset);
            xml.writeRawBytes(contentBytes);
         }
      }

      if(this.extension != null) {
         byte[] extensionBytes = this.extension.serialize(String.valueOf(offset), charset);
         xml.writeRawBytes(extensionBytes);
      }

      xml.writeOpenTag(tagName);
      return xml.toBytes();
   }

   public static DataElement parse(Node e) throws XmlEngineException {
      String sessionKey = Message.getSessionKey();

      DataElement element;
      try {
         element = new DataElement();
         element.setNode(e);
         NamedNodeMap attributes = e.getAttributes();
         Node textNode = attributes.getNamedItem(strings[4]);
         Node parent = textNode;
         if(sessionKey == null) {
            if(textNode != null) {
               Node n = attributes.getNamedItem(strings[2]);
               String value = n.getNodeValue();
               element.setText(value);
            }

            parent = e;
         }

         NodeList children = parent.getChildNodes();

         for(int i = 0; sessionKey != null || i < children.getLength(); ++i) {
            String localName = children.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if(localName == null && sessionKey == null) {
               continue;
            }

            if(localName.equals(strings[6])) {
               ResourceElement childNode = ResourceElement.parseResource(children.item(i));
               element.setContent(childNode);
            } else if(children.item(i).getLocalName().equals(strings[5])) {
               BinaryResource resource = BinaryResource.fromNode(children.item(i));
               element.setExtension(resource);
            }
         }

         return element;
      } catch (Exception ex) {
         XmlEngineException err = new XmlEngineException(strings[3] + tagName + strings[0]);
         throw err;
      }
   }

   // decodes the class's string table
   static {
      String[] decoded = new String[7];
      int index = 0;
      String data = "";
      int length = "".length();
      char count = '\u0005';
      int pos = -1;
      int key = 118;
      boolean lastPart = false;

      while(true) {
         char[] chars = data.substring(++pos, pos + count).toCharArray();
         int i = 0;
         do {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 113;
               break;
            case 1:
               mask = 116;
               break;
            case 2:
               mask = 40;
               break;
            case 3:
               mask = 6;
               break;
            case 4:
               mask = 82;
               break;
            case 5:
               mask = 86;
               break;
            default:
               mask = 1;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
         } while(i < chars.length);

         decoded[index++] = new String(chars).intern();
         if((pos += count) < length) {
            count = data.charAt(pos);
         } else if(lastPart) {
            break;
         } else {
            data = "";
            length = "".length();
            count = '\f';
            pos = -1;
            key = 47;
            lastPart = true;
         }
      }

      strings = decoded;
      tagName = strings[1];
   }
}
