/*
 * Builds a Sitemap from a DOM element by walking its direct children, collecting each matching
 * child as a SitemapUrl and another matching child as the header UriNode. A static guard array is
 * shared across calls: while it is non-null, the child loop is skipped entirely. The class
 * initializer fills the name table and resets the guard before any parse call can run.
 */
package pl.com.galmelix.xml.sitemap;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Sitemap extends XmlNodeBase {
  // ---         Entries
  private UriNode header = null;
  /**
   * Entries keep the document order of their child elements.
   */
  private List<SitemapUrl> urls = new ArrayList<>();

  // ---         Properties
  public UriNode getHeader() {
    return header;
  }

  public void setHeader(UriNode header) {
    this.header = header;
  }

  public List<SitemapUrl> getUrls() {
    return urls;
  }

  public void setUrls(List<SitemapUrl> urls) {
    this.urls = urls;
  }

  // Shared guard: while it is set, parsing of child nodes is skipped.
  private static int[] guard;

  public static Sitemap parse(Node node) throws XmlException {
    Sitemap result = new Sitemap();
    // The guard is read once, so a setGuard call made during this parse does not affect it.
    int[] guard = getGuard();
    result.setNode(node);

    NodeList entries = node.getChildNodes();
    int i = 0;
    while (guard == null && i < entries.getLength()) {
      Node entry = entries.item(i);
      // DOM returns a null local name for text, comment and level-1 nodes, so only namespace-aware
      // elements are compared.
      if (entry.getLocalName() != null) {
        if (entry.getLocalName().equals(strings[0])) {
          result.urls.add(SitemapUrl.parse(entry));
        }
        // Both names are tested for every child; if several header elements appear, the last one
        // wins.
        if (entry.getLocalName().equals(strings[2]))
          result.setHeader(UriNode.parse(entry));
      }
      i++;
    }
    // Any child node counts here, including whitespace text, so only a completely empty element is
    // rejected.
    if (entries.getLength() == 0) {
      throw new XmlException(strings[1]);
    }

    return result;
  }

  public static void setGuard(int[] guard) {
    Sitemap.guard = guard;
  }

  public static int[] getGuard() {
    return guard;
  }

  private static final String[] strings;

  // Decodes the string table: length-prefixed segments, each XOR-ed with a rotating key.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int length = "".length();
    char size = '\u0013';
    int pos = -1;
    setGuard(null);

    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + size).toCharArray();
      int j = 0;
      do {
        int key;
        switch (j % 7) {
          case 0:
            key = 41;
            break;
          case 1:
            key = 48;
            break;
          case 2:
            key = 62;
            break;
          case 3:
            key = 37;
            break;
          case 4:
            key = 124;
            break;
          case 5:
            key = 94;
            break;
          default:
            key = 27;
            break;
        }
        chars[j] = (char) (chars[j] ^ (103 ^ key));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();

      // Decoding stops once the cursor passes the data length.
      if ((pos += size) >= length) {
        break;
      }
      size = data.charAt(pos);
    }

    strings = decoded;
  }

}
