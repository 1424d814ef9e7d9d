/*
 * Holds the parts of one signed XML element (label and content attributes, a Subject, an XmlGroup,
 * an Image2, optional validity, key-usage, binary-data and serial-number children) and writes them
 * out as bytes through XmlWriter. Concrete subclasses supply the tag name to serialize. A static
 * block fills a six-entry string table when the class loads. The public key constants come from
 * that table, and serialize uses two of its entries as attribute names.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.tasks.ModuleSerialNumber;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public abstract class BaseElement2 extends XmlNodeBase {

  /**
   * Set in the static block: TYPE_KEY is table entry 3, ID_KEY entry 0, NAME_KEY entry 2 and
   * TEXT_KEY entry 5.
   */
  public static final String TEXT_KEY;
  public static final String TYPE_KEY;
  public static final String ID_KEY;
  public static final String NAME_KEY;
  private String label = null;
  private Subject header = null;
  private XmlGroup detail = null;
  private Image2 extra = null;
  private BinaryData rules = null;
  private ValidFrom footer = null;
  private ValidTo notes = null;
  private KeyUsage section = null;
  private ModuleSerialNumber options = null;
  private String content = null;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public ModuleSerialNumber getOptions() {
    return options;
  }

  public void setOptions(ModuleSerialNumber options) {
    this.options = options;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public BinaryData getRules() {
    return rules;
  }

  public void setRules(BinaryData rules) {
    this.rules = rules;
  }

  public XmlGroup getDetail() {
    return detail;
  }

  public void setDetail(XmlGroup any) {
    this.detail = any;
  }

  public Image2 getExtra() {
    return extra;
  }

  public void setExtra(Image2 extra) {
    this.extra = extra;
  }

  public Subject getHeader() {
    return header;
  }

  public void setHeader(Subject header) {
    this.header = header;
  }

  public ValidFrom getFooter() {
    return footer;
  }

  public void setFooter(ValidFrom footer) {
    this.footer = footer;
  }

  public ValidTo getNotes() {
    return notes;
  }

  public void setNotes(ValidTo extra) {
    this.notes = extra;
  }

  public KeyUsage getSection() {
    return section;
  }

  public void setSection(KeyUsage section) {
    this.section = section;
  }

  /**
   * Six entries. Entries 1 and 4 serve as the label and content attribute names in serialize.
   */
  private static final String[] TAG_NAMES;
  // Decodes the string table: the first block is keyed with 18, the second with 74.
  static {
    String[] strings = new String[6];
    int count = 0;
    String input = "";
    // j starts at -1 because substring pre-increments it, and k is the end of the block being
    // read.
    int j = -1, k = input.length();
    // The first segment of the first block is 13 characters long. Each later segment's length is
    // the character just after the previous segment.
    char digit = 13;
    int mask_ = 18;
    boolean secondBlock = false;
    while (true) {
      String result = input.substring(++j, j + digit);
      char[] source = result.toCharArray();
      int q = 0;
      do {
        int mask;
        // The per-position mask repeats every 7 characters, and cases 5 and default share the
        // value 70. It is XORed with the block key mask_ before each character is flipped.
        switch (q % 7) {
          case 0:
            mask = 78;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 47;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 16;
            break;
          case 5:
            mask = 70;
            break;
          default:
            mask = 70;
            break;
        }
        source[q] = (char) (source[q] ^ (mask_ ^ mask));
        q++;
      } while (q < source.length);
      strings[count++] = new String(source).intern();
      // When the advanced j is still inside the block, the character at j gives the next segment
      // length. Otherwise the loop switches to the second block, or stops if it has already read
      // it.
      if ((j += digit) < k) {
        digit = input.charAt(j);
        continue;
      }
      if (secondBlock)
        break;
      input = "";
      k = input.length();
      // The second block's first segment is 6 characters long, and j is reset to -1 so substring
      // again starts at 0.
      digit = 6;
      j = -1;
      mask_ = 74;
      secondBlock = true;
    }
    TAG_NAMES = strings;
    TYPE_KEY = TAG_NAMES[3];
    ID_KEY = TAG_NAMES[0];
    NAME_KEY = TAG_NAMES[2];
    TEXT_KEY = TAG_NAMES[5];
  }

  /**
   * Opens tagName, adds label and content as attributes when they are non-null, then appends each
   * child's own encoded bytes in a fixed order. It ends by writing tagName again and returns the
   * accumulated output.
   */
  public byte[] serialize(String tagName, String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndented(tagName);
    if (label != null)
      writer.writeAttribute(TAG_NAMES[1], label);
    if (content != null)
      writer.writeAttribute(TAG_NAMES[4], content + "");
    writer.writeBlankLine(valid);
    // header, detail and extra are written without null checks, so all three must be set before
    // calling serialize.
    writer.writeRawBytes(header.encodeXML(indent, encoding));
    writer.writeRawBytes(detail.sign(indent, encoding));
    writer.writeRawBytes(extra.sign(indent, encoding));
    if (section != null)
      writer.writeRawBytes(section.encodeXML(indent, encoding));
    if (footer != null)
      writer.writeRawBytes(footer.encodeXML(indent, encoding));
    if (notes != null)
      writer.writeRawBytes(notes.encodeXML(indent, encoding));
    if (rules != null)
      writer.writeRawBytes(rules.serialize(indent, encoding));
    // The serial number is written only when its value is non-null and non-empty. A set
    // ModuleSerialNumber holding "" is therefore left out.
    if (options != null)
      if (options.getValue() != null)
        if (!options.getValue().isEmpty())
          writer.writeRawBytes(options.encodeXML(indent, encoding));
    writer.writeOpenTag(tagName);
    return writer.getOutput();
  }
}
