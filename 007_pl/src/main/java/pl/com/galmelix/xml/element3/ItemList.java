package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlNodeBase {
  private static final String[] NAMES;
  public static final String TAG;

  private ArrayList<Document2> items;

  public ArrayList<Document2> getItems() {
    return items;
  }

  public void setItems(final ArrayList<Document2> items) {
    this.items = items;
  }

  public static ItemList fromNode(Node node) throws Exception {
    boolean markerEnabled = ColorEntry.getMarkers() != null;

    if (node.getLocalName() == null) {
      throw new XmlException(NAMES[1]);
    }
    ItemList list = new ItemList();
    ArrayList<Document2> items = new ArrayList<>();
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      if (!markerEnabled) return list;
      if (nodeList.item(i).getLocalName() != null && nodeList.item(i).getLocalName().equals(NAMES[3])) {
        items.add(Document2.parseDocument(nodeList.item(i)));
      }
    }
    list.setItems(items);
    return list;
  }

  public byte[] toBytes(String version, String charset) {
    boolean markerEnabled = ColorEntry.getMarkers() != null;

    XmlWriter writer = new XmlWriter(version, charset);
    writer.writePrefixed(NAMES[0], valid);
    if (markerEnabled) {
      if (items != null) {
        for (Document2 entry : items) {
          writer.writeRawBytes(entry.toBytes(version, charset));
        }
      }
      writer.writeOpenTag(NAMES[2]);
    }
    return writer.getOutput();
  }

  static {
    String[] names = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\u000e';
    int key = 96;
    boolean secondPart = false;
    int pos = -1;

    // The names are stored as length-prefixed segments in two parts, each part XOR-ed with its own key
    for (;;) {
      pos++;
      char[] d = data.substring(pos, pos + segmentLength).toCharArray();
      int t = 0;
      do {
        d[t] ^= key ^ (t % 7 == 0 ? 62 : t % 7 == 1 ? 37 : t % 7 == 2 ? 4 : t % 7 == 3 ? 109 : t % 7 == 4 ? 52 : t % 7 == 5 ? 122 : 75);
        t++;
      } while (t < d.length);
      names[count++] = new String(d).intern();
      if ((pos += segmentLength) < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (secondPart) break;
      secondPart = true;
      data = "";
      dataLength = data.length();
      segmentLength = '\u000e';
      key = 120;
      pos = -1;
    }

    NAMES = names;

    TAG = NAMES[2];
  }
}
