/*
 * Models an XML element whose children are MessageEnvelope items, and converts it both from a DOM
 * node and to bytes. At class load the static block rebuilds a six-entry table of strings; TAG is
 * entry 2 and the other entries supply the names and text used by parse and serialize. parse walks
 * the node's direct children and turns those whose local name matches entry 3 into MessageEnvelope
 * objects. serialize writes header text, a prefixed element, each item's sign output and then TAG.
 * Both methods cut their work short when AbstractEnvelope.getDecodedStrings() returns null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Body extends XmlNodeBase {
  public static final String TAG;
  
  /**
   * Starts as an empty list that parse appends to directly; setItems swaps in the caller's list
   * object instead.
   */
  private List<MessageEnvelope> items = new ArrayList();
  
  /**
   * Index roles: 0 is the prefixed element name, 1 the exception message, 2 TAG, 3 the child local
   * name, and 4 and 5 the StringUtil.replace arguments.
   */
  private static final String[] TAG_NAMES;
  
  static {
    String[] names = new String[6];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0011';
    int pos = -1;
    int key = 87;
    // The first block is decoded with key 87; once it is used up the loop switches to the second
    // block with key 32, and it breaks only after that block ends.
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
          mask = 13;
          break;
        case 1: 
          mask = 127;
          break;
        case 2: 
          mask = 22;
          break;
        case 3: 
          mask = 17;
          break;
        case 4: 
          mask = 102;
          break;
        case 5: 
          mask = 26;
          break;
        default: 
          mask = 94;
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
      chunkLength = '0';
      pos = -1;
      key = 32;
      lastPart = true;
    }
    TAG_NAMES = names;
    TAG = TAG_NAMES[2];
  }
  
  public List<MessageEnvelope> getItems(){ return items; }
  
  public void setItems(List<MessageEnvelope> items) {
    this.items = items;
  }
  
  public byte[] serialize(String decoded_config, String decoded_auth) {
    XmlWriter w = new XmlWriter(decoded_config, decoded_auth);
    String[] decoded = AbstractEnvelope.getDecodedStrings();
    w.writeText(StringUtil.replace(
      TAG_NAMES[4], TAG_NAMES[5], decoded_auth), true);
    
    w.writePrefixed(TAG_NAMES[0], valid);
    for (int i = 0; i < items.size(); i++) {
      w.writeRawBytes(items.get(i).sign(
        decoded_config, decoded_auth));
      // If the decoded table is null, output returns right after the first item, without TAG; an
      // empty items list skips this check, so TAG is still written.
      if (decoded == null) {
        return w.getOutput();
      }
    }
    w.writeOpenTag(TAG);
    return w.getOutput();
  }
  
  public static Body parse(Node node)
    throws XmlException
  {
    Body body = new Body();
    String[] decoded = AbstractEnvelope.getDecodedStrings();
    body.setNode(node);
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (decoded == null) {
        break;
      }
      String localName = list.item(i).getLocalName();
      // Nodes that are not elements, such as text, give a null local name and are skipped.
      if (localName == null) {
        continue;
      }
      if (localName.equals(TAG_NAMES[3])) {
        MessageEnvelope item = MessageEnvelope.parse(list.item(i));
        body.items.add(item);
      }
    }
    // The count covers every child node, including whitespace text, so only an element with no
    // children at all throws.
    if (list.getLength() == 0) throw new XmlException(TAG_NAMES[1]);
    return body;
  }
}
