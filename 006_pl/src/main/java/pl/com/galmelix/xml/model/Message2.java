package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Message2 extends XmlNodeBase {
  public static final String TAG;
  
  private Envelope3 primary;
  
  private AuthPart secondary;
  
  private static final String[] TAG_NAMES;
  
  static
  {
    String[] names = new String[5];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0003';
    int pos = -1;
    int key = 77;
    boolean lastPart = false;
    // every chunk after the first is preceded by its length; chunks are XOR-encoded with the key and a 7-step mask
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0: 
          mask = 94;
          break;
        case 1: 
          mask = 43;
          break;
        case 2: 
          mask = 124;
          break;
        case 3: 
          mask = 17;
          break;
        case 4: 
          mask = 112;
          break;
        case 5: 
          mask = 97;
          break;
        default: 
          mask = 76;
        }
        chars[j] = (char)(chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      names[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '+';
      pos = -1;
      key = 111;
      lastPart = true;
    }
    TAG_NAMES = names;
    TAG = TAG_NAMES[1];
  }
  
  public pl.com.galmelix.xml.model.Envelope3 getPrimary()
  {
    return primary;
  }
  
  public pl.com.galmelix.xml.model.AuthPart getSecondary() {
    return secondary;
  }
  
  public void setPrimary(pl.com.galmelix.xml.model.Envelope3 primary) {
    this.primary = primary;
  }
  
  public void setSecondary(pl.com.galmelix.xml.model.AuthPart secondary) {
    this.secondary = secondary;
  }
  
  public byte[] serialize(String config, String filePsw) {
    String[] key = AbstractEnvelope.getDecodedStrings();
    XmlWriter w = new XmlWriter(config, filePsw);
    w.writePrefixed(TAG_NAMES[2], 
      valid);
    if (key != null) {
      if (primary != null) {
        w.writeRawBytes(primary.build(config + "", filePsw));
      }
    }
    if (secondary != null) {
      w.writeRawBytes(secondary.encode(config + "", filePsw));
    }
    w.writeOpenTag(TAG);
    return w.getOutput();
  }
  

  public static Message2 parse(Node node)
    throws Exception
  {
    Message2 message = new Message2();
    String[] decoded = AbstractEnvelope.getDecodedStrings();
    message.setNode(node);
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (decoded == null) {
        break;
      }
      String localName = list.item(i).getLocalName();
      if (localName == null) {
        continue;
      }
      if (localName.equals(TAG_NAMES[0])) {
        Envelope3 value = Envelope3.parse(list.item(i));
        message.setPrimary(value);
      } else if (localName.equals(TAG_NAMES[4])) {
        AuthPart value = AuthPart.parse(list.item(i));
        message.setSecondary(value);
      }
    }
    if (list.getLength() == 0) throw new XmlException(TAG_NAMES[3]);
    return message;
  }
}
