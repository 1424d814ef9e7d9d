/*
 * Reads the Section2 children of one element into an ordered list and writes that list back out as
 * bytes. Parse and serialize use element names from a table that the static block fills when the
 * class is initialized.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PageList extends XmlNodeBase {

  private static final String[] tagNames;
  public static final String rootTag;
  /**
   * Starts empty, so a new PageList serializes with no sections. setPages stores the given list
   * itself.
   */
  private ArrayList<Section2> pages = new ArrayList<Section2>();

  public ArrayList<Section2> getPages() {
    return this.pages;
  }

  public void setPages(ArrayList<Section2> pages) {
    this.pages = pages;
  }

  /**
   * Throws XmlException for an unexpected element name. Matching children are parsed in document
   * order, and other children are ignored. With a null registry, the method returns at the first
   * child without calling setPages.
   */
  public static PageList parse(Node node) throws Exception {
    XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
    PageList pageList = new PageList();
    if (!node.getLocalName().equals(tagNames[3]))
      throw new XmlException(tagNames[2]);
    ArrayList pages = new ArrayList();
    NodeList nodeList = node.getChildNodes();
    for (int a = 0; a < nodeList.getLength(); a++) {
      Node child = nodeList.item(a);
      if (nodes == null)
        return pageList;
      if ((child.getLocalName() != null) &&
              (child.getLocalName().equals(tagNames[1])))
        pages.add(Section2.parse(child));
    }
    pageList.setPages(pages);
    return pageList;
  }

  /**
   * Both enc and relative are passed to the writer and to every Section2.encode call. Sections are
   * written in list order between two calls that use entry zero.
   */
  public byte[] serialize(String enc, String relative) {
    XmlWriter xWriter = new XmlWriter(enc, relative);
    XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
    xWriter.writePrefixed(tagNames[0], valid);
    if (nodes == null)
      return xWriter.getOutput();
    if (this.pages != null) {
      Iterator sIter = this.pages.iterator();

      do {
        if (!sIter.hasNext())
          break;
        Section2 s = (Section2) sIter.next();
        xWriter.writeRawBytes(s.encode(enc, relative));
        if (nodes == null)
          return xWriter.getOutput();
      } while (nodes != null);
    }
    xWriter.writeOpenTag(tagNames[0]);
    return xWriter.getOutput();
  }

  static {
    // Decodes the element names; after the first one, each entry is preceded by its length
    String[] decoded = new String[4];
    int count = 0;
    String s = "";
    int b = "".length();
    char c = '\u001c';
    int a = -1;
    int key = 99;
    boolean lastPart = false;
    for (;;) {
      a++;
      // Uses the same slicing and position-based XOR scheme as Document3, with its own masks, keys
      // and lengths.
      char ac[] = s.substring(a, a + c).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 79;
            break;
          case 1:
            mask = 125;
            break;
          case 2:
            mask = 62;
            break;
          case 3:
            mask = 56;
            break;
          case 4:
            mask = 114;
            break;
          case 5:
            mask = 103;
            break;
          default:
            mask = 25;
            break;
        }
        ac[j] = (char) (ac[j] ^ (key ^ mask));
        j++;
      } while (j < ac.length);
      decoded[count++] = new String(ac).intern();
      if ((a += c) < b) {
        c = s.charAt(a);
        continue;
      }
      if (lastPart)
        break;
      s = "";
      b = "".length();
      // The second pass sets lastPart, so the loop stops when this data runs out.
      c = '9';
      a = -1;
      key = 121;
      lastPart = true;
    }
    tagNames = decoded;
    rootTag = tagNames[0];
  }
}
