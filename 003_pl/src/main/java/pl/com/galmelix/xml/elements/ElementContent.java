/*
 * Wraps a DOM element as an AbstractRequest: parse records the node and attaches its first child
 * whose local name matches a string-table entry, as either an ElementUri key info or an
 * AttachmentElement signature. The static initializer fills that table, and digest, parse and name
 * all read it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ElementContent extends AbstractRequest {

  public static final String name;
  private static final String[] strings;

  public byte[] digest(String rootPrefix, String defaultNamespace) {
     return this.buildSignedData(strings[0], rootPrefix, defaultNamespace);
  }

  public static ElementContent parse(Node node) throws XmlException {
     ElementContent content = new ElementContent();
     // Read once; when it is 0 the scan below ends at once and nothing is attached.
     int flag = getFlag();
     content.setNode(node);
     NodeList childNodes = node.getChildNodes();
     int i = 0;

     // Stops at the first recognised child element.
     while(i < childNodes.getLength()) {
        if(flag == 0) {
           break;
        }
        String localName = childNodes.item(i).getLocalName();
        // Text and comment children have a null local name and are skipped.
        if(localName != null) {
           localName = childNodes.item(i).getLocalName();
           if(localName.equals(strings[4])) {
              ElementUri keyInfo = ElementUri.fromNode(childNodes.item(i));
              content.setKeyInfo(keyInfo);
              break;
           }
           if(childNodes.item(i).getLocalName().equals(strings[3])) {
              AttachmentElement signature = AttachmentElement.fromNode(childNodes.item(i));
              content.setSignature(signature);
              break;
           }
        }
        i = i + 1;
     }

     try {
        // Only a node with no children is rejected; children that match neither name still yield a
        // content with nothing attached.
        if(childNodes.getLength() == 0) {
           throw new XmlException(strings[1]);
        }
        return content;
     } catch (XmlException e) {
        throw rethrow(e);
     }
  }

  /**
   * Hands back the same exception, so the catch rethrows it unchanged.
   */
  private static XmlException rethrow(XmlException e) {
     return e;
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
           // The XOR operand is key ^ mask, with the mask cycling by position modulo 7; under key
           // 11, position 0 uses 11 ^ 66 = 73.
           chars[i] = (char)(chars[i] ^ (key ^ mask));
           i++;
        } while(i < chars.length);
        decoded[index++] = new String(chars).intern();
        offset += bytes;
        if(offset < length) {
           // The char following each segment gives the next segment's length, and offset++ at the
           // loop top skips that char.
           bytes = data.charAt(offset);
           continue;
        }
        if(secondPart) {
           break;
        }
        // After the first block, switch once to the second block with its own initial length and
        // key.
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
