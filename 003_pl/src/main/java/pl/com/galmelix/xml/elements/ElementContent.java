package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ElementContent extends AbstractRequest {

  public static final String name;
  private static final String[] strings;

  public byte[] digest(String var1, String var2) {
     return this.buildSignedData(strings[0], var1, var2);
  }

  public static ElementContent parse(Node var0) throws XmlException {
     ElementContent var1 = new ElementContent();
     int var2 = getFlag();
     var1.setNode(var0);
     NodeList var3 = var0.getChildNodes();
     int var4 = 0;

     // Stops at the first recognised child element.
     while(var4 < var3.getLength()) {
        if(var2 == 0) {
           break;
        }
        String localName = var3.item(var4).getLocalName();
        if(localName != null) {
           localName = var3.item(var4).getLocalName();
           if(localName.equals(strings[4])) {
              ElementUri var5 = ElementUri.fromNode(var3.item(var4));
              var1.setKeyInfo(var5);
              break;
           }
           if(var3.item(var4).getLocalName().equals(strings[3])) {
              AttachmentElement var7 = AttachmentElement.fromNode(var3.item(var4));
              var1.setSignature(var7);
              break;
           }
        }
        var4 = var4 + 1;
     }

     try {
        if(var3.getLength() == 0) {
           throw new XmlException(strings[1]);
        }
        return var1;
     } catch (XmlException var10) {
        throw rethrow(var10);
     }
  }

  private static XmlException rethrow(XmlException var0) {
     return var0;
  }

  // Decodes the class's string table from two encoded blocks.
  static {
     String[] decoded = new String[5];
     int index = 0;
     String data = "";
     int length = data.length();
     int bytes = 10;
     int offset = -1;
     int key = 11;
     boolean secondPart = false;
     while(true) {
        offset++;
        char[] chars = data.substring(offset, offset + bytes).toCharArray();
        int i = 0;
        do {
           int mask;
           switch(i % 7) {
           case 0:
              mask = 66;
              break;
           case 1:
              mask = 27;
              break;
           case 2:
              mask = 124;
              break;
           case 3:
              mask = 101;
              break;
           case 4:
              mask = 119;
              break;
           case 5:
              mask = 34;
              break;
           default:
              mask = 79;
           }
           chars[i] = (char)(chars[i] ^ (key ^ mask));
           i++;
        } while(i < chars.length);
        decoded[index++] = new String(chars).intern();
        offset += bytes;
        if(offset < length) {
           bytes = data.charAt(offset);
           continue;
        }
        if(secondPart) {
           break;
        }
        data = "";
        length = data.length();
        bytes = 12;
        offset = -1;
        key = 36;
        secondPart = true;
     }
     strings = decoded;
     name = strings[2];
  }
}
