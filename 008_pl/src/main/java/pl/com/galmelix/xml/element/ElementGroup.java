/*
 * Maps one XML element to an object with an optional caption and three ordered child lists, and
 * writes it back out as bytes. parse walks the DOM children and hands each recognised element to
 * its type's own parse method, so the object mirrors the document. toBytes does the reverse: it
 * writes an opening name, then the children, then a closing name. Every element name comes from
 * the keys table, which the static block fills once when the class loads.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model3.Document2;
import pl.com.galmelix.xml.model3.GroupElement;

public class ElementGroup extends XmlBase {

  /**
   * Stays null unless a caption child is parsed or set; toBytes then writes no caption.
   */
  private XmlSignatureSource caption = null;

  /**
   * The lists start empty so parse can add to them directly; a setter may put in null, and toBytes
   * skips a null list.
   */
  private ArrayList<Document2> sectionList = new ArrayList<Document2>();

  private ArrayList<GroupElement> rowList = new ArrayList<GroupElement>();

  private ArrayList<GroupNode> cellList = new ArrayList<GroupNode>();
  
  public ArrayList<GroupElement> getRowList() {
    return rowList;
  }
  
  /**
   * The array is sized to the list, so toArray fills and returns that same array; changing the
   * array does not change the list.
   */
  public GroupElement[] getRowArray() {
    GroupElement[] ret = new GroupElement[rowList.size()];
    ret = rowList.<GroupElement>toArray(ret);
    return ret;
  }

  public void setRowList(ArrayList<GroupElement> rowList) {
    this.rowList = rowList;
  }

  public ArrayList<Document2> getSectionList() {
    return sectionList;
  }

  public void setSectionList(ArrayList<Document2> sectionList) {
    this.sectionList = sectionList;
  }

  public ArrayList<GroupNode> getCellList() {
    return cellList;
  }

  public void setCellList(ArrayList<GroupNode> cellList) {
    this.cellList = cellList;
  }

  public XmlSignatureSource getCaption() {
    return caption;
  }

  public void setCaption(XmlSignatureSource caption) {
    this.caption = caption;
  }

  /**
   * Output order is fixed as caption, sections, rows, cells, whatever the input order was; parsed
   * children row then caption come out as caption then row.
   */
  public byte[] toBytes(String prefix, String tab, String eol) {
    XmlWriter buf = new XmlWriter(tab, eol);
    buf.writePrefixed(prefix + ElementGroup.keys[5], this.dirty);
    if (this.caption != null) {
      // tab + "" is the same indent string, so children get this writer's tab unchanged.
      buf.writeRawBytes(this.caption.serialize(prefix, tab + "", eol));
    }
    if (this.sectionList != null) {
      for (int i = 0; i < this.sectionList.size(); i++) {
        buf.writeRawBytes((this.sectionList.get(i))
          .render(prefix, tab + "", eol));
      }
    }
    if (this.rowList != null) {
      for (int i = 0; i < this.rowList.size(); i++) {
        buf.writeRawBytes((this.rowList.get(i)).serialize(prefix, tab + "", eol));
      }
    }
    if (this.cellList != null) {
      for (int i = 0; i < this.cellList.size(); i++) {
        buf.writeRawBytes((this.cellList.get(i))
          .toBytes(prefix, tab + "", eol));
      }
    }
    buf.writeOpenTag(prefix + ElementGroup.keys[2]);
    return buf.getOutput();
  }

  /**
   * Nodes with no local name, such as text nodes, are skipped, and unmatched names are ignored. A
   * later caption replaces an earlier one, while sections, rows and cells are appended in document
   * order. The same index goes to every child.
   */
  public static ElementGroup parse(Node sourceNode, int index)
      throws Exception {
    ElementGroup ret = new ElementGroup();
    ret.setNode(sourceNode);
    ret.setIndex(index);
    NodeList nl = sourceNode.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      String tagName = nl.item(i).getLocalName();
      if (tagName == null) {
        continue;
      }
      if (nl.item(i).getLocalName().equals(ElementGroup.keys[4])) {
        XmlSignatureSource caption2 = XmlSignatureSource
          .parse(nl.item(i), index);
        ret.setCaption(caption2);
      } else if (nl.item(i).getLocalName().equals(ElementGroup.keys[0])) {
        Document2 sectionList2 = Document2.parse(nl.item(i), index);
        ret.getSectionList().add(sectionList2);
      } else if (nl.item(i).getLocalName().equals(ElementGroup.keys[3])) {
        GroupElement rowList2 = GroupElement.parse(nl.item(i), index);
        ret.getRowList().add(rowList2);
      } else if (nl.item(i).getLocalName().equals(ElementGroup.keys[1])) {
        GroupNode cellList2 = GroupNode.parse(nl.item(i), index);
        ret.getCellList().add(cellList2);
      }
    }
    return ret;
  }

  public static final String tagName;

  private static final String[] keys;

  // Decodes the packed element names: two packed strings, each split into
  // length-prefixed parts, every part XOR-ed with its own key.
  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Only the first part's length is fixed here; each later length is read from the char just
    // after the previous part.
    char partLength = '\u0018';
    // Starting at -1 means the increment at the top of the loop puts the first part at offset 0
    // and steps past each later length char.
    int pos = -1;
    int key = 124;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 111;
            break;
          case 1:
            mask = 45;
            break;
          case 2:
            mask = 121;
            break;
          case 3:
            mask = 40;
            break;
          case 4:
            mask = 127;
            break;
          case 5:
            mask = 9;
            break;
          default:
            mask = 83;
            break;
        }
        // The XOR value is the key combined with a mask that repeats every 7 chars within a part.
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      // The loop runs until both packed strings are used up, so the number of parts must fit the
      // six slots in decoded.
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      packedLength = packed.length();
      partLength = '\u0010';
      pos = -1;
      key = 117;
    }
    keys = decoded;
    // tagName is the same entry toBytes writes last.
    tagName = keys[2];
  }

}
