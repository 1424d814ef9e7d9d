package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends XmlNodeBase {
  public static final String TABLE_NAME;
  private Header header = null;
  private Link2 link = null;
  private static final String[] strings;

  public Link2 getLink() {
    return link;
  }

  public void setLink(Link2 link) {
    this.link = link;
  }

  public Header getHeader() {
    return header;
  }

  public void setHeader(Header header) {
    this.header = header;
  }

  public byte[] serialize(String prefix, String closeTagBase, String indent) {
    XmlElement[] elements = Registry.getElements();
    XmlWriter xmlWriter = new XmlWriter(closeTagBase, indent);
    String rawfullName = prefix + Group.strings[3];
    xmlWriter.writePrefixed(rawfullName, valid);
    xmlWriter.writeRawBytes(link.serialize(prefix, closeTagBase + "", indent));
    if (elements == null) {
      if (header != null) {
        xmlWriter.writeRawBytes(header.serialize(prefix, closeTagBase + "", indent));
      }
      xmlWriter.writeOpenTag(prefix + Group.strings[1]);
    }
    return xmlWriter.getOutput();
  }

  public static Group fromNode(Node node, int cnt) throws XmlException {
    XmlElement[] elements = Registry.getElements();
    Group group = new Group();
    group.setNode(node);
    group.setIndex(cnt);
    NodeList groupChildren = node.getChildNodes();
    for (int k = 0; k < groupChildren.getLength(); k++) {
      String elemById = groupChildren.item(k).getLocalName();
      if (elements == null) {
        if (elemById == null) {
          continue;
        }
        elemById = groupChildren.item(k).getLocalName();
      }

      boolean matches = elemById.equals(Group.strings[0]);
      if (elements == null) {
        if (matches) {
          group.setHeader(Header.parse(groupChildren.item(k), cnt));
        }
        matches = groupChildren.item(k).getLocalName().equals(Group.strings[2]);
      }
      if (matches) {
        group.setLink(Link2.fromNode(groupChildren.item(k), cnt));
      }
      if (elements != null) {
        break;
      }
    }
    return group;
  }

  static {
    // Decodes the string table from its two encoded parts.
    String[] sa = new String[4];
    int count = 0;
    String encoded = "";
    int len = encoded.length();
    int chunkLength = '\u0011';
    int position = -1;
    int key = 92;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 57;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 56;
          break;
        case 3:
          mask = 123;
          break;
        case 4:
          mask = 9;
          break;
        case 5:
          mask = 115;
          break;
        default:
          mask = 105;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      sa[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < len) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      len = encoded.length();
      chunkLength = '\u000e';
      position = -1;
      key = 26;
      lastPart = true;
    }
    strings = sa;
    TABLE_NAME = strings[1];
  }
}
