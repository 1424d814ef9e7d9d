/*
 * Parses an XML element into a list of UrlEncodedRequest entries. A static block rebuilds three
 * strings into TAG_NAMES from a single data block, using a fixed key of 127 and a seven-step mask;
 * TAG is entry 1. parse scans the node's direct children, hands those whose local name equals
 * entry 2 to UrlEncodedRequest.parseNode, and appends the results. No children are read when
 * AbstractEnvelope.getDecodedStrings() returns null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Headers extends XmlNodeBase {
  public static final String TAG;
  
  /**
   * Mutable list filled by parse; setEntries replaces the reference and does not copy.
   */
  private List<UrlEncodedRequest> entries = new ArrayList();
  
  /**
   * Index 0 is the exception message, 1 is TAG and 2 is the local name that marks a child as an
   * entry.
   */
  private static final String[] TAG_NAMES;
  
  static
  {
    String[] names = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '*';
    int pos = -1;
    // every chunk after the first is preceded by its length; chunks are XOR-encoded with the key and a 7-step mask
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0: 
          mask = 117;
          break;
        case 1: 
          mask = 53;
          break;
        case 2: 
          mask = 114;
          break;
        case 3: 
          mask = 50;
          break;
        case 4: 
          mask = 110;
          break;
        case 5: 
          mask = 27;
          break;
        default: 
          mask = 118;
        }
        chars[j] = (char)(chars[j] ^ (127 ^ mask));
        j++;
      } while (j < chars.length);
      names[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      break;
    }
    TAG_NAMES = names;
    TAG = TAG_NAMES[1];
  }
  
  public List<UrlEncodedRequest> getEntries() {
    return entries;
  }
  
  public void setEntries(List<UrlEncodedRequest> entries) {
    this.entries = entries;
  }
  
  public static Headers parse(Node node)
    throws XmlException
  {
    Headers headers = new Headers();
    String[] decoded = AbstractEnvelope.getDecodedStrings();
    headers.setNode(node);
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      // A null table stops the scan before the first child, so the result has no entries, but it
      // is still returned if the node has children.
      if (decoded == null) {
        break;
      }
      String localName = list.item(i).getLocalName();
      if (localName == null) {
        continue;
      }
      if (localName.equals(TAG_NAMES[2])) {
        UrlEncodedRequest entry = UrlEncodedRequest.parseNode(list.item(i));
        headers.entries.add(entry);
      }
    }
    // The check is made after the loop on the raw child count, so whitespace-only content is
    // accepted and produces no entries.
    if (list.getLength() == 0) throw new XmlException(TAG_NAMES[0]);
    return headers;
  }
}
