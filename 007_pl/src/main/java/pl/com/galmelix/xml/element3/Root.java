package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Root extends XmlNodeBase {
  private static final String[] NAMES;
  public static final String TAG;

  private ColorEntry info;
  private SettingMap settings;
  private Meta meta;
  private Extra extra;

  public ColorEntry getInfo() {
    return info;
  }

  public void setInfo(final ColorEntry info) {
    this.info = info;
  }

  public SettingMap getSettings() {
    return settings;
  }

  public void setSettings(final SettingMap settings) {
    this.settings = settings;
  }

  public Meta getMeta() {
    return meta;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  public Extra getExtra() {
    return extra;
  }

  public void setExtra(Extra extra) {
    this.extra = extra;
  }

  public static Root fromNode(Node node) throws Exception {
    boolean markerEnabled = ColorEntry.getMarkers() != null;

    if (!node.getLocalName().equals(NAMES[1])) {
      throw new XmlException(NAMES[3]);
    }
    Root root = new Root();
    new ArrayList<>();
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      String name = nodeList.item(i).getLocalName();
      if (!markerEnabled) {
        if (name.equals(NAMES[4])) {
          root.setExtra(Extra.fromNode(nodeList.item(i)));
        }
        break;
      }
      if (markerEnabled && name == null) continue;
      if ((name = nodeList.item(i).getLocalName()).equals(NAMES[4])) {
        root.setInfo(ColorEntry.fromNode(nodeList.item(i)));
        if (markerEnabled) continue;
      }
      if (nodeList.item(i).getLocalName().equals(NAMES[0])) {
        root.setSettings(SettingMap.parse(nodeList.item(i)));
        if (markerEnabled) continue;
      }
      if (nodeList.item(i).getLocalName().equals(NAMES[6])) {
        root.setMeta(Meta.fromNode(nodeList.item(i)));
        if (markerEnabled) continue;
      }

      if ((!nodeList.item(i).getLocalName().equals(NAMES[2]))) continue;

      root.setExtra(Extra.fromNode(nodeList.item(i)));
    }
    return root;
  }


  static {
    String[] names = new String[7];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\u0007';
    int key = 69;
    boolean secondPart = false;
    int pos = -1;

    // The names are stored as length-prefixed segments in two parts, each part XOR-ed with its own key
    for (;;) {
      pos++;
      char[] d = data.substring(pos, pos + segmentLength).toCharArray();
      int t = 0;
      do {
        d[t] ^= key ^ (t % 7 == 0 ? 62 : t % 7 == 1 ? 66 : t % 7 == 2 ? 4 : t % 7 == 3 ? 60 : t % 7 == 4 ? 54 : t % 7 == 5 ? 54 : 58);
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
      segmentLength = '\u000b';
      key = 10;
      pos = -1;
    }

    NAMES = names;

    TAG = NAMES[5];
  }
}
