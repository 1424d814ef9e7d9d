package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlBase {

  private Header2 header = null;

  private Body2 image = null;

  private Footer2 table = null;

  private Trailer footer = null;

  public Header2 getHeader() {
    return header;
  }

  public void setHeader(Header2 header) {
    this.header = header;
  }

  public Trailer getFooter() {
    return footer;
  }

  public void setFooter(Trailer footer) {
    this.footer = footer;
  }

  public Footer2 getTable() {
    return table;
  }

  public void setTable(Footer2 table) {
    this.table = table;
  }

  public Body2 getImage() {
    return image;
  }

  public void setImage(Body2 image) {
    this.image = image;
  }

  public byte[] toBytes(String prefix, String tab, String eol) {
    XmlWriter buf = new XmlWriter(tab, eol);
    buf.writePrefixed(prefix + Section.keys[2], this.dirty);
    if (this.header != null) {
      buf.writeRawBytes(this.header.toBytes(prefix, tab + "", eol));
    }
    if (this.image != null) {
      buf.writeRawBytes(this.image.toBytes(prefix, tab + "", eol));
    }
    if (this.table != null) {
      buf.writeRawBytes(this.table.toBytes(prefix, tab + "", eol));
    }
    if (this.footer != null) {
      buf.writeRawBytes(this.footer.toBytes(prefix, tab + "", eol));
    }
    buf.writeOpenTag(prefix + Section.keys[0]);
    return buf.getOutput();
  }

  public static Section parse(Node sourceNode, int index)
      throws XmlException {
    Section ret = new Section();
    ret.setNode(sourceNode);
    ret.setIndex(index);

    NodeList nl = sourceNode.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      String tagName = nl.item(i).getLocalName();
      if (tagName == null) {
        continue;
      }
      if (nl.item(i).getLocalName().equals(Section.keys[3])) {
        Header2 header2 = Header2.parse(nl.item(i), index);
        ret.setHeader(header2);
      }
      if (nl.item(i).getLocalName().equals(Section.keys[5])) {
        Body2 image2 = Body2.parse(nl.item(i), index);
        ret.setImage(image2);
      }
      if (nl.item(i).getLocalName().equals(Section.keys[1])) {
        Footer2 table2 = Footer2.parse(nl.item(i), index);
        ret.setTable(table2);
      }
      if (nl.item(i).getLocalName().equals(Section.keys[4])) {
        Trailer footer2 = Trailer.parse(nl.item(i), index);
        ret.setFooter(footer2);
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
    char partLength = '\u0018';
    int pos = -1;
    int key = 56;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 3;
            break;
          case 1:
            mask = 88;
            break;
          case 2:
            mask = 75;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 105;
            break;
          case 5:
            mask = 89;
            break;
          default:
            mask = 59;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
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
      partLength = '\u000b';
      pos = -1;
      key = 6;
    }
    keys = decoded;
    tagName = keys[0];
  }

}
