package pl.com.galmelix.xml.sitemap;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.TextElement;

public class SitemapUrl extends XmlNodeBase {
  // ---         Entries
  private String name = null;
  private URI location = null;
  private String changeFreq = null;
  private DigestMethod metadata = null;
  private TextElement extras = null;

  // ---         Properties
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public URI getLocation() {
    return location;
  }

  public void setLocation(URI location) {
    this.location = location;
  }

  public String getChangeFreq() {
    return changeFreq;
  }

  public void setChangeFreq(String changeFreq) {
    this.changeFreq = changeFreq;
  }

  public DigestMethod getMetadata() {
    return metadata;
  }

  public void setMetadata(DigestMethod metadata) {
    this.metadata = metadata;
  }

  public TextElement getExtras() {
    return extras;
  }

  public void setExtras(TextElement extras) {
    this.extras = extras;
  }

  public static SitemapUrl parse(Node node) throws XmlException {
    int[] guard = Sitemap.isDebug() ? null : new int[0];

    SitemapUrl result = new SitemapUrl();
    result.setNode(node);

    NamedNodeMap attrs = node.getAttributes();
    Node current = attrs.getNamedItem(strings[3]);

    // While the guard is set, attributes are ignored and children are read from the first looked-up attribute.
    if (guard == null) {
      if (current != null) {
        result.setChangeFreq(attrs.getNamedItem(strings[0])
          .getNodeValue());
      }
      current = attrs.getNamedItem(strings[7]);

      if (current != null) {
        try {
          String idStr = attrs.getNamedItem(strings[10]).
            getNodeValue();

          if (idStr.contains(strings[5])) {
            idStr = idStr.replace(strings[11], "");
          }
          result.setLocation(new URI(idStr));
        }
        catch (URISyntaxException e) {
          // Retry with the raw value as a path, letting URI escape it
          try {
            result.setLocation(new URI(null, null,
              attrs.getNamedItem(strings[10]).getNodeValue(),
              null));
          }
          catch (Exception exc) {
            throw new XmlException(exc.getMessage(), exc);
          }
        }
      }
      current = attrs.getNamedItem(strings[4]);

      if (current != null) {
        result.setName(attrs.getNamedItem(strings[1]).getNodeValue());
      }
      current = node;
    }
    NodeList entries = current.getChildNodes();
    int i = 0;

    while (guard == null && i < entries.getLength()) {
      Node entry = entries.item(i);
      if (entry.getLocalName() != null) {
        if (entry.getLocalName()
          .equals(strings[9])) {
          result.setMetadata(DigestMethod.
            parse(entries.item(i)));
        }
        else if (entries.item(i).getLocalName()
          .equals(strings[8])) {
          result.
            setExtras(TextElement.parse(entries.item(i)));
        }
      }
      i++;
    }
    if (entries.getLength() == 0) {
      throw new XmlException(strings[2]);
    }
    // Sets the shared guard when the base flags are unset
    if (Sitemap.getGuard() == 0) {
      Sitemap.setDebug(guard != null);
    }
    return result;
  }

  private static final String[] strings;

  public static final String TAG;

  // Decodes the string table in two passes, each over its own data with its own multiplier.
  static {
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int length = "".length();
    char size = '\b';
    int pos = -1;
    int multiplier = 24;
    boolean secondPass = false;

    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + size).toCharArray();
      int j = 0;
      do {
        int key;
        switch (j % 7) {
          case 0:
            key = 43;
            break;
          case 1:
            key = 94;
            break;
          case 2:
            key = 66;
            break;
          case 3:
            key = 29;
            break;
          case 4:
            key = 73;
            break;
          case 5:
            key = 13;
            break;
          default:
            key = 72;
            break;
        }
        chars[j] = (char) (chars[j] ^ (multiplier ^ key));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();

      if ((pos += size) < length) {
        size = data.charAt(pos);
        continue;
      }
      if (secondPass) {
        break;
      }
      data = "";
      length = "".length();
      size = '\u0003';
      pos = -1;
      multiplier = 91;
      secondPass = true;
    }

    strings = decoded;
    TAG = strings[6];
  }

}
