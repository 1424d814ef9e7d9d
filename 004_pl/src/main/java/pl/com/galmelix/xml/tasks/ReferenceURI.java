package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ReferenceURI extends TransformBase {

  public static final String ELEMENT_NAME;
  private static final String[] STRINGS;
  static {
    // Decodes the class's string table.
    String[] strings = new String[6];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0004';
    int pos = -1;
    int key = 107;
    boolean second = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 22;
          break;
        case 1:
          mask = 85;
          break;
        case 2:
          mask = 46;
          break;
        case 3:
          mask = 100;
          break;
        case 4:
          mask = 22;
          break;
        case 5:
          mask = 12;
          break;
        default:
          mask = 88;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (second) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '\f';
      pos = -1;
      key = 120;
      second = true;
    }
    STRINGS = strings;
    ELEMENT_NAME = STRINGS[2];
  }

  public byte[] encodeXML(String indent, String prefix) {
    return this.build(STRINGS[4], indent, prefix);
  }

  public URI toURI() throws URISyntaxException {
    return new URI(this.getValue());
  }

  public String toPathString() throws URISyntaxException {
    boolean disabled = DataObject.isDisabled();
    String path = "";
    URI uri = this.toURI();
    String scheme = uri.getScheme();
    if (disabled) {
      return scheme;
    }

    if (scheme != null) {
      if (uri.getScheme().equalsIgnoreCase(STRINGS[0]) || uri.getScheme().equalsIgnoreCase(STRINGS[5])) {
        path = uri.getScheme() + STRINGS[3] + uri.getAuthority();
      }
    }

    path = path + this.toURI().getPath();
    if (path.startsWith("")) {
      path = path.substring(1, path.length());
    }
    return path;
  }

  public static ReferenceURI decode(Node node) throws XmlException {
    boolean enabled = DataObject.isEnabled();
    if (!node.getLocalName().equals(STRINGS[2])) {
      throw new XmlException(STRINGS[1]);
    } else {
      ReferenceURI uri = new ReferenceURI();
      uri.setNode(node);
      Node child = node.getChildNodes().item(0);
      if (enabled) {
        if (child != null) {
          try {
            uri.setValue(XmlSerializer.passThrough(child.getNodeValue()));
          } catch (XmlException e) {
            throw (XmlException) passException(e);
          }

          return uri;
        }
      }

      uri.setValue("");
      return uri;
    }
  }

  private static Exception passException(Exception e) {
    return e;
  }
}
