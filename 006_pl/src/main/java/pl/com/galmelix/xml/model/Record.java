/*
 * Builds a Record from a DOM element and serializes it back to bytes. fromNode keeps the source
 * node, reads an optional title attribute, and fills header and detail from matching child
 * elements. toBytes writes the title attribute, then the header and detail sections, then footer
 * and summary when present, and ends with the TAG_NAME tag. The static block fills the string
 * table that supplies every tag, attribute and message name used here.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeBase {

  /**
   * Filled by fromNode from a child named strings[3]; toBytes calls it without a null check, so it
   * must be set before serializing.
   */
  private SearchRequest header = null;

  /**
   * Filled from a child named strings[4]; toBytes also dereferences it unconditionally.
   */
  private ParagraphElement detail = null;

  /**
   * Never filled by fromNode, only through setFooter; toBytes skips it when null.
   */
  private Extension footer = null;

  private PairNode summary = null;

  private String title = null;

  /**
   * Set to strings[0] during class initialization, the same name toBytes passes to writeOpenTag
   * last.
   */
  public static final String TAG_NAME;

  private static final String[] strings;

  public ParagraphElement getDetail() {
    return this.detail;
  }

  public void setDetail(ParagraphElement detail) {
    this.detail = detail;
  }

  public Extension getFooter() {
    return this.footer;
  }

  public void setFooter(Extension footer) {
    this.footer = footer;
  }

  public PairNode getSummary() {
    return this.summary;
  }

  public void setSummary(PairNode summary) {
    this.summary = summary;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public SearchRequest getHeader() {
    return this.header;
  }

  public void setHeader(SearchRequest header) {
    this.header = header;
  }

  public static Record fromNode(Node rec) throws XmlException {
    Record record = new Record();
    record.setNode(rec);
    NamedNodeMap attrs = rec.getAttributes();
    // When the attribute is absent, title stays null.
    Node titleAttr = attrs.getNamedItem(strings[2]);
    if (titleAttr != null) {
      record.setTitle(attrs.getNamedItem(strings[2]).getNodeValue());
    }
    NodeList childNodes = rec.getChildNodes();
    int i = 0;
    while (i < childNodes.getLength()) {
      String localName = childNodes.item(i).getLocalName();
      if (localName != null) {
        // Matching uses the local name, so any namespace prefix is ignored; a later matching child
        // replaces an earlier one.
        if (localName.equals(strings[4])) {
          record.setDetail(ParagraphElement.parseFrom(childNodes.item(i)));
        } else if (childNodes.item(i).getLocalName().equals(strings[3])) {
          record.setHeader(SearchRequest.parseNode(childNodes.item(i)));
        }
      }
      i++;
    }

    // Runs after the loop, so a node holding only text children passes even when neither header
    // nor detail was found.
    if (childNodes.getLength() == 0) {
      throw new XmlException(strings[1]);
    }
    return record;
  }

  public byte[] toBytes(String indent, String eol) {
    XmlWriter writer = new XmlWriter(indent, eol);
    writer.writeIndented(strings[5]);
    writer.writeAttribute(strings[6], title);
    writer.writeBlankLine(valid);
    // Child sections get the same indent string, not a deeper one.
    writer.writeRawBytes(header.send(indent + "", eol));
    writer.writeRawBytes(detail.toBytes(indent + "", eol));
    // The local variable shadows the field, but getFooter returns that same field.
    Extension footer = getFooter();
    if (footer != null) {
      writer.writeRawBytes(footer.toBytes(indent + "", eol));
    }
    if (summary != null) {
      writer.writeRawBytes(summary.encode(indent + "", eol));
    }
    writer.writeOpenTag(strings[0]);
    return writer.getOutput();
  }

  static {
    // Unmasks the packed string table: two parts of length-prefixed chunks, each part with its own key.
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0012';
    int offset = -1;
    int key = 55;
    boolean lastPart = false;
    int[] mask = { 113, 107, 61, 50, 112, 17, 2 };
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int n = 0;
      do {
        // Each char is XORed with key combined with a mask entry that cycles every 7 positions, so
        // applying the step twice restores the input.
        chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0012';
      offset = -1;
      key = 79;
      lastPart = true;
    }
    strings = decoded;
    TAG_NAME = strings[0];
  }

}
