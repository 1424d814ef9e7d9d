package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.LabelElement;

public class LinkElement
extends NodeBase {
   public static String rootName;
   private LabelElement primary;
   private Message2 secondary;
   private URI uri;
   private static final String[] strings;


   public LabelElement getPrimary() {
      return this.primary;
   }

   public void setPrimary(LabelElement primary) {
      this.primary = primary;
   }

   public Message2 getSecondary() {
      return this.secondary;
   }

   public void setSecondary(Message2 secondary) {
      this.secondary = secondary;
   }

   public URI getUri() {
      return this.uri;
   }

   public void setUri(URI uri) {
      this.uri = uri;
   }

   public byte[] encode(String offset, String charset) {
      String sessionKey = Message.getSessionKey();
      XmlWriter xml = new XmlWriter(offset, charset);
      xml.writeIndented(rootName);
      if(sessionKey == null) {
         if(this.uri != null) {
            String m = strings[2];
            String s = this.uri.toASCIIString();
            xml.writeAttribute(m, s);
         }

         xml.writeBlankLine(valid);
         byte[] primaryBytes = this.primary.encode(String.valueOf(offset), charset);
         xml.writeRawBytes(primaryBytes);
         byte[] secondaryBytes = this.secondary.serialize(String.valueOf(offset), charset);
         xml.writeRawBytes(secondaryBytes);
         xml.writeOpenTag(rootName);
      }

      return xml.getOutput();
   }

   public static LinkElement parse(Node e) throws XmlEngineException {
      String sessionKey = Message.getSessionKey();

      LinkElement element;
      try {
         element = new LinkElement();
         element.setNode(e);
         NamedNodeMap attributes = e.getAttributes();
         Node uriNode = attributes.getNamedItem(strings[2]);
         Node parent = uriNode;
         if(sessionKey == null) {
            if(uriNode != null) {
               Node n = attributes.getNamedItem(strings[2]);
               String value = n.getNodeValue();
               URI uri = new URI(value);
               element.setUri(uri);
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

            if(localName.equals(strings[4])) {
               LabelElement label = LabelElement.parse(children.item(i));
               element.setPrimary(label);
            } else if(children.item(i).getLocalName().equals(Message2.rootName)) {
               Message2 resource = Message2.parse(children.item(i));
               element.setSecondary(resource);
            }
         }

         return element;
      } catch (Exception ex) {
         XmlEngineException err = new XmlEngineException(strings[3] + rootName + strings[1]);
         throw err;
      }
   }

   // decodes the class's string table
   static {
      String[] decoded = new String[6];
      int index = 0;
      String data = "";
      int length = "".length();
      char count = '\u0003';
      int pos = -1;
      int key = 34;
      boolean lastPart = false;

      while(true) {
         char[] chars = data.substring(++pos, pos + count).toCharArray();
         int i = 0;
         do {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 60;
               break;
            case 1:
               mask = 15;
               break;
            case 2:
               mask = 127;
               break;
            case 3:
               mask = 45;
               break;
            case 4:
               mask = 8;
               break;
            case 5:
               mask = 48;
               break;
            default:
               mask = 19;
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
            count = '\u0007';
            pos = -1;
            key = 54;
            lastPart = true;
         }
      }

      strings = decoded;
      rootName = strings[5];
   }
}
