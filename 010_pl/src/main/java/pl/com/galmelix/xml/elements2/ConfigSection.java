/*
 * Converts one DOM element into a ConfigSection and turns a ConfigSection back into XML bytes.
 * parse reads a label attribute and the Settings and ComplexElement children. encode writes them
 * back, followed by the optional header and footer parts. Every element and attribute name comes
 * from NAMES, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigSection extends XmlNodeBase {
  public static final String ELEMENT_NAME;

  private Settings settings = null;

  private ComplexElement options = null;

  /**
   * Typed Footer despite its name; encode writes it before the Signature2 footer.
   */
  private Footer header;

  public Footer getHeader() {
    return header;
  }

  public void setHeader(Footer header) {
    this.header = header;
  }

  private Signature2 footer = null;

  public Signature2 getFooter() {
    return footer;
  }

  public void setFooter(Signature2 footer) {
    this.footer = footer;
  }

  private String label = null;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ConfigSection() {
  }

  public Settings getSettings() {
    return settings;
  }

  public ComplexElement getOptions() {
    return options;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  public void setOptions(ComplexElement options) {
    this.options = options;
  }

  /**
   * Children with a null local name, such as text and comments, are skipped. A repeated child name
   * overwrites the earlier value, so the last one wins.
   */
  public static ConfigSection parse(Node dom) throws XmlException {
    ConfigSection x = new ConfigSection();
    x.setNode(dom);
    NamedNodeMap attrs = dom.getAttributes();
    String[] a = StringTable.getStrings();
    Node labelNode = attrs.getNamedItem(NAMES[2]);
    Node parent = dom;
    // a missing string table skips the label and the child elements
    if (a == null) {
      parent = labelNode;
    } else if (labelNode != null) {
      x.setLabel(attrs.getNamedItem(NAMES[2]).getNodeValue());
    }
    NodeList list = parent.getChildNodes();
    for (int i = 0; a != null && i < list.getLength(); i++) {
      String localName = list.item(i).getLocalName();
      if (localName == null) {
        continue;
      }
      if (localName.equals(NAMES[5])) {
        x.setSettings(Settings.parse(list.item(i)));
      } else if (localName.equals(NAMES[6])) {
        x.setOptions(ComplexElement.parse(list.item(i)));
      }
    }
    // Counts every child node, text included, so an element holding only whitespace passes this
    // check.
    if (list.getLength() == 0) {
      throw new XmlException(NAMES[0]);
    }
    return x;
  }

  /**
   * settings and options must be set before calling, since both are dereferenced unconditionally.
   * Output order is start name, label attribute, settings, options, header, footer, then NAMES[3].
   */
  public byte[] encode(String prefix, String suffix) {
    XmlWriter b = new XmlWriter(prefix, suffix);
    b.writeIndented(NAMES[4]);
    b.writeAttribute(NAMES[1], label);
    b.writeBlankLine(valid);
    b.writeRawBytes(settings.encode(prefix + "", suffix));
    b.writeRawBytes(options.toBytes(prefix + "", suffix));
    // This local holds the Footer-typed header; this.footer below is the Signature2 part.
    Footer footer = getHeader();
    if (footer!=null)
      b.writeRawBytes(footer.encode(prefix + "", suffix));
    if (this.footer!=null)
      b.writeRawBytes(this.footer.encode(prefix + "", suffix));
    b.writeOpenTag(NAMES[3]);
    return b.getOutput();
  }

  private static final String[] NAMES;

  // The strings are stored encoded and decoded once when the class loads.
  static {
    String[] names = new String[7];
    int count = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '/';
    int pos = -1;
    int key = 117;
    boolean secondPart = false;
    // Each pass takes a chunk whose length comes from the character before it. It XORs every
    // character with the key combined with a mask cycling through seven values, then interns the
    // result. After the first data is used up, the loop switches data and key once more and stops
    // after that second pass.
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
        case 0:
          mask = 49;
          break;
        case 1:
          mask = 29;
          break;
        case 2:
          mask = 111;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 33;
          break;
        case 5:
          mask = 59;
          break;
        default:
          mask = 36;
          break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      names[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = '\r';
      pos = -1;
      key = 46;
      secondPart = true;
    }
    NAMES = names;
    // The same entry encode passes to writeOpenTag as its final write.
    ELEMENT_NAME = NAMES[3];
  }
}
