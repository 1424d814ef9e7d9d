/*
 * Reads and writes an item group element. fromNode collects each child whose local name matches
 * NAMES[1] as an ItemRecord. toBytes writes the NAMES[0] tag, appends each record's serialized
 * bytes, then writes NAMES[2]. Both methods first check ColorEntry.getMarkers(), and when it is
 * null they return early.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.ItemRecord;

public class ItemGroup extends XmlNodeBase {
  private static final String[] NAMES;
  public static final String TAG;

  private ArrayList<ItemRecord> items;

  public ArrayList<ItemRecord> getItems() {
    return items;
  }

  public void setItems(final ArrayList<ItemRecord> items) {
    this.items = items;
  }

  public static ItemGroup fromNode(Node node) throws Exception {
    boolean markerEnabled = ColorEntry.getMarkers() != null;

    // A node without a local name is rejected with an XmlException whose message is NAMES[3].
    if (node.getLocalName() == null) {
      throw new XmlException(NAMES[3]);
    }
    ItemGroup group = new ItemGroup();
    ArrayList<ItemRecord> items = new ArrayList<>();
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      // With no markers the group is returned before setItems runs, so getItems returns null.
      if (!markerEnabled) return group;
      // Children without a local name, such as text nodes, are skipped by the null check.
      if (nodeList.item(i).getLocalName() != null && nodeList.item(i).getLocalName().equals(NAMES[1])) {
        items.add(ItemRecord.fromNode(nodeList.item(i)));
      }
    }
    group.setItems(items);
    return group;
  }

  public byte[] toBytes(String version, String charset) {
    boolean markerEnabled = ColorEntry.getMarkers() != null;

    XmlWriter writer = new XmlWriter(version, charset);
    writer.writePrefixed(NAMES[0], valid);
    // Items must already be set, because a null list throws a NullPointerException here.
    for (ItemRecord section : items) {
      writer.writeRawBytes(section.serialize(version, charset));
      // With no markers the output ends after the first record, and the NAMES[2] tag is never
      // written.
      if (!markerEnabled) return writer.getOutput();
    }
    writer.writeOpenTag(NAMES[2]);
    return writer.getOutput();
  }

  static {
    String[] names = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\b';
    int key = 4;
    boolean secondPart = false;
    int pos = -1;

    // The names are stored as length-prefixed segments in two parts, each part XOR-ed with its own key
    for (;;) {
      pos++;
      char[] d = data.substring(pos, pos + segmentLength).toCharArray();
      int t = 0;
      do {
        d[t] ^= key ^ (t % 7 == 0 ? 85 : t % 7 == 1 ? 57 : t % 7 == 2 ? 112 : t % 7 == 3 ? 45 : t % 7 == 4 ? 120 : t % 7 == 5 ? 77 : 87);
        t++;
      } while (t < d.length);
      names[count++] = new String(d).intern();
      // The character right after a segment gives the next segment's length.
      if ((pos += segmentLength) < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      // Once both parts are read the loop ends, so the names from the second part follow those
      // from the first in NAMES.
      if (secondPart) break;
      secondPart = true;
      data = "";
      dataLength = data.length();
      segmentLength = '\b';
      key = 117;
      pos = -1;
    }

    NAMES = names;

    TAG = NAMES[2];
  }
}
