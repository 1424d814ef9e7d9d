package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Link2 extends XmlNodeBase {
  public static final String TABLE_NAME;
  private URI uri = null;
  private CompositeElement content = null;
  private ExtraInfo extra = null;
  private static final String[] strings;

  public URI getUri() {
    return uri;
  }

  public void setUri(URI uri) {
    this.uri = uri;
  }

  public ExtraInfo getExtra() {
    return extra;
  }

  public void setExtra(ExtraInfo extra) {
    this.extra = extra;
  }

  public CompositeElement getContent() {
    return content;
  }

  public void setContent(CompositeElement content) {
    this.content = content;
  }

  public byte[] serialize(String prefix, String closeTagBase, String indent) {
    XmlWriter xmlWriter = new XmlWriter(closeTagBase, indent);
    XmlElement[] elements = Registry.getElements();
    String rawfullName = prefix + Link2.strings[0];
    xmlWriter.writeIndented(rawfullName);
    if (elements == null) {
      if (uri != null) {
        xmlWriter.writeAttribute(Link2.strings[3], uri.toASCIIString());
      }
      xmlWriter.writeBlankLine(valid);
      xmlWriter.writeRawBytes(content.toBytes(prefix, closeTagBase + "", indent));
      xmlWriter.writeRawBytes(extra.serialize(prefix, closeTagBase + "", indent));
      xmlWriter.writeOpenTag(prefix + Link2.strings[4]);
    }
    return xmlWriter.getOutput();
  }

  public static Link2 fromNode(Node node, int cnt) throws XmlException {
    Link2 result = new Link2();
    XmlElement[] elements = Registry.getElements();
    result.setNode(node);
    result.setIndex(cnt);
    NamedNodeMap nodeMap = node.getAttributes();
    Node nodeURI = nodeMap.getNamedItem(Link2.strings[5]);
    if (elements != null) {
      node = nodeURI;
    } else if (nodeURI != null) {
      try {
        result.setUri(new URI(nodeMap.getNamedItem(Link2.strings[5]).getNodeValue()));
      } catch (URISyntaxException e) {
        throw new XmlException(e.getMessage(), e);
      }
    }
    String nodeName;
    NodeList link = node.getChildNodes();
    for (int i = 0; i < link.getLength(); i++) {
      nodeName = link.item(i).getLocalName();
      if (elements == null) {
        if (nodeName == null) {
          continue;
        }
        nodeName = link.item(i).getLocalName();
      }

      boolean matches = nodeName.equals(Link2.strings[2]);
      if (elements == null) {
        if (matches) {
          result.setContent(CompositeElement.parse(link.item(i), cnt));
        }
        matches = link.item(i).getLocalName().equals(Link2.strings[1]);
      }
      if (matches) {
        result.setExtra(ExtraInfo.parse(link.item(i), cnt));
      }
      if (elements != null) {
        break;
      }
    }
    return result;
  }

  static {
    // Decodes the string table from its two encoded parts.
    String[] sa = new String[6];
    int count = 0;
    String encoded = "";
    int len = encoded.length();
    int chunkLength = '\u000e';
    int position = -1;
    int key = 14;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 16;
          break;
        case 1:
          mask = 80;
          break;
        case 2:
          mask = 116;
          break;
        case 3:
          mask = 63;
          break;
        case 4:
          mask = 33;
          break;
        case 5:
          mask = 75;
          break;
        default:
          mask = 103;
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
      key = 90;
      lastPart = true;
    }
    strings = sa;
    TABLE_NAME = strings[4];
  }
}
