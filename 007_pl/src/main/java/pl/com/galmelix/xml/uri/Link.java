/*
 * Link holds a URI and a label read from an XML element's attributes. fromNode does the parsing,
 * and its path depends on UriNodes.getNodes(): when that returns null, the label and URI
 * attributes are read; otherwise only the source node is recorded. Attribute names and text come
 * by index from a string table built in the static block, with the same chunk layout as Site.
 */
package pl.com.galmelix.xml.uri;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Link extends XmlNodeBase {
  
  public static final String ELEMENT_NAME;

  private URI uri = null;
  private String label = null;

  /**
   * Seven entries that fromNode uses as attribute names and match text, by index.
   */
  private static final String[] STRINGS;

  // builds the string table from the two encoded blocks
  static {
    String[] strings = new String[7];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is this constant and each later length is the character before its
    // chunk; the second block starts again with length 12 and key 72.
    int chunkLength = 8;
    int key = 103;
    boolean last = false;
    int pos = -1;
    while (true) {
      pos++;
      strings[count++] = decode(data.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (last) {
        break;
      }
      // the second block uses its own key
      last = true;
      data = "";
      dataLength = data.length();
      chunkLength = 12;
      key = 72;
      pos = -1;
    }
    STRINGS = strings;
    ELEMENT_NAME = STRINGS[5];
  }

  public Link() {
  }

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

  /**
   * When UriNodes.getNodes() is non-null, the entry-0 attribute is still read for its value, but
   * the link comes back with neither label nor URI, so that attribute must exist on this path.
   */
  public static Link fromNode(Node pixmap) throws XmlException {

    Link messageForm = new Link();
    messageForm.setNode(pixmap);

    XmlNodeBase[] nodes = UriNodes.getNodes();
    NamedNodeMap attr = pixmap.getAttributes();
    Node node  = attr.getNamedItem(STRINGS[0]);
    
    if (nodes == null) {
      if (node != null) {
        // The label comes from entry 2 but is read only when entry 0 is present, so such elements
        // must carry both attributes.
        messageForm.setLabel(attr.getNamedItem(STRINGS[2]).getNodeValue());
      }
      node  = attr.getNamedItem(STRINGS[4]);
      if (node == null) {
        return messageForm;
      }
      // The URI text is the entry-1 attribute; entry 4 only decides whether a URI is looked for at
      // all.
      node  = attr.getNamedItem(STRINGS[1]);
    }
    try {
      String uriText = node.getNodeValue();
      if (nodes != null) {
        return messageForm;
      }
      // When the text contains entry 6, every occurrence of entry 3 is removed before parsing.
      if (uriText.contains(STRINGS[6])) {
        uriText = uriText.replace(STRINGS[3], "");
      }
      messageForm.setUri(new URI(uriText));
      return messageForm;
    }
    catch (URISyntaxException e) {
      // fall back to a URI built from the value as its path
      try {
        // The multi-argument URI constructor quotes characters that are illegal in a path, so text
        // the plain parser rejected can still yield a URI; any failure here is rethrown as
        // XmlException with the cause kept.
        messageForm.setUri(new URI(null, null, attr.getNamedItem(STRINGS[1]).getNodeValue(), null));
        return messageForm;
      } catch(Exception ex) {
        throw new XmlException(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Same per-position XOR as in Site but with its own seven masks; with key 103 the first
   * character is XORed with 103 ^ 74 = 45.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 74;
          break;
        case 1:
          mask = 38;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 73;
          break;
        case 4:
          mask = 81;
          break;
        case 5:
          mask = 27;
          break;
        default:
          mask = 125;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
