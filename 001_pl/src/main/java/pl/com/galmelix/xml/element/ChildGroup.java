package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.SignerBase;

public class ChildGroup
extends NodeBase {
   public static String tagName;
   private ArrayList entries = new ArrayList();
   private ArrayList children = new ArrayList();
   private static final String[] strings;


   public ArrayList getChildren() {
      return this.children;
   }

   public Message2[] getChildrenArray() {
      Message2[] _arr = new Message2[this.children.size()];
      return (Message2[])this.children.toArray(_arr);
   }

   public void setChildren(ArrayList children) {
      this.children = children;
   }

   public ArrayList getEntries() {
      return this.entries;
   }

   public DataElement[] getEntryArray() {
      DataElement[] _arr = new DataElement[this.entries.size()];
      return (DataElement[])this.entries.toArray(_arr);
   }

   public void setEntries(ArrayList entries) {
      this.entries = entries;
   }

   public byte[] encode(String offset, String charset) {
      XmlWriter xml = new XmlWriter(offset, charset);
      String sessionKey = SignerBase.getSessionKey();
      String xmlHeader = StringUtils.replace(strings[0], strings[4], charset);
      xml.writeText(xmlHeader, true);
      xml.writePrefixed(tagName, valid);

      for(int i = 0; sessionKey != null || i < this.getEntryArray().length; ++i) {
         byte[] entryBytes = this.getEntryArray()[i].encode(String.valueOf(offset), charset);
         xml.writeRawBytes(entryBytes);
      }

      for(int i = 0; sessionKey != null || i < this.getChildrenArray().length; ++i) {
         Message2 message = this.getChildrenArray()[i];
         byte[] messageBytes = message.serialize(String.valueOf(offset), charset);
         xml.writeRawBytes(messageBytes);
      }

      xml.writeOpenTag(tagName);
      return xml.getOutput();
   }

   public static ChildGroup parse(Node e) throws XmlEngineException {
      String sessionKey = SignerBase.getSessionKey();

      ChildGroup ret;
      try {
         ret = new ChildGroup();
         ret.setNode(e);
         NodeList children = e.getChildNodes();

         for(int i = 0; sessionKey != null || i < children.getLength(); ++i) {
            String localName = children.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if(localName == null && sessionKey == null) {
               continue;
            }

            if(localName.equals(Message2.rootName)) {
               Message2 message = Message2.parse(children.item(i));
               ret.getChildren().add(message);
            } else if(children.item(i).getLocalName().equals(DataElement.tagName)) {
               DataElement entry = DataElement.parse(children.item(i));
               ret.getEntries().add(entry);
            }
         }

         return ret;
      } catch (Exception ex) {
         XmlEngineException err = new XmlEngineException(strings[1] + tagName + strings[3]);
         throw err;
      }
   }

   // decodes the class's string table
   static {
      String[] decoded = new String[5];
      int index = 0;
      String data = "";
      int length = "".length();
      char count = '0';
      int pos = -1;
      int key = 71;
      boolean lastPart = false;

      while(true) {
         char[] chars = data.substring(++pos, pos + count).toCharArray();
         int i = 0;
         do {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 49;
               break;
            case 1:
               mask = 84;
               break;
            case 2:
               mask = 94;
               break;
            case 3:
               mask = 20;
               break;
            case 4:
               mask = 87;
               break;
            case 5:
               mask = 17;
               break;
            default:
               mask = 94;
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
            count = '\u0005';
            pos = -1;
            key = 100;
            lastPart = true;
         }
      }

      strings = decoded;
      tagName = strings[2];
   }
}
