/*
 * Serializes and parses an XML node with five named child slots. parse scans every DOM child,
 * matches its local name against the strings table, and passes the node to that child type's
 * parser and setter. encode writes a prefixed element, then the bytes of each child in a fixed
 * order, then the strings[0] tag. Both methods check flags from AbstractEnvelope, which leave some
 * children unread or unwritten. The static block must fill strings before either method runs.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.TextElement2;

/**
* XML element with a section, a reference and three further child elements.
*/
public  class  Settings2 extends XmlNodeBase {
  /**
   * Set in the static block to strings[0], which encode also writes last through writeOpenTag.
   */
  public final static String elementName;
  private Section2 primary = null;
  private Reference secondary = null;
  private TextElement2 tertiary = null;
   /**
    * optional is filled by parse when a strings[2] child appears, but encode writes it only when
    * AbstractEnvelope.isDisabled() is true. extra has no such flag and is written whenever it is
    * non-null.
    */
   private TextElement optional = null;
   private ModeElement extra = null;

  public ModeElement getExtra() {
    return extra;
  }

  public void setExtra(ModeElement extra) {
    this.extra = extra;
  }

  public TextElement2 getTertiary() {
    return tertiary;
  }

  public void setTertiary(TextElement2 tertiary) {
    this.tertiary = tertiary;
  }

  public Section2 getPrimary() {
    return primary;
  }

  public void setPrimary(Section2 primary) {
    this.primary = primary;
  }

  public Reference getSecondary() {
    return secondary;
  }

  public void setSecondary(Reference secondary) {
    this.secondary = secondary;
  }

  public TextElement getOptional() {
    return optional;
  }

  public void setOptional(TextElement optional) {
    this.optional = optional;
  }

  public byte[] encode(String source, String encoding) {
    boolean $debug = AbstractEnvelope.isDisabled();
    XmlWriter w = new XmlWriter(source, encoding);
    w.writePrefixed(strings[3], valid);
    // primary, secondary and tertiary are used here without a null check, so all three must be set
    // before encode runs. Their bytes always follow this order, whatever order parse met them in.
    w.writeRawBytes(primary.serialize(source + "", encoding));
    w.writeRawBytes(secondary.toBytes(source + "", encoding));
    w.writeRawBytes(tertiary.encode(source + "", encoding));
    if ($debug) {
      if (optional != null) {
        w.writeRawBytes(optional.serialize(source + "", encoding));
      }
    }
    if (extra != null) {
      w.writeRawBytes(extra.encode(source + "", encoding));
    }
    w.writeOpenTag(strings[0]);
    return w.getOutput();
  }

  public static Settings2 parse(Node node) throws XmlException {
    Settings2 group = new Settings2();
    boolean $trace = AbstractEnvelope.isEnabled();
    // The node is recorded before the flag check, so even a parse that skips the children returns
    // an object linked to its node.
    group.setNode(node);

    // Process children (actual content):
    NodeList nodes = node.getChildNodes();
    // When isEnabled() is true, no children are read and every child field stays null.
    if (!$trace) {
      for (int i = 0; i < nodes.getLength(); i++) {
        String nodeName = nodes.item(i).getLocalName();
        if (nodeName == null) {
          continue;
        }
        // The scan goes through all children with no early return. A repeated name overwrites the
        // earlier value, so with two strings[7] children the second one is kept. Children that
        // match none of the five names are ignored.
        if (nodeName.equals(strings[7])) {
          Node n = nodes.item(i);
          Section2 innerSection = Section2.parse(n);
          group.setPrimary(innerSection);
        } else if (nodes.item(i).getLocalName().equals(strings[5])) {
          Node n = nodes.item(i);
          Reference inner = Reference.parse(n);
          group.setSecondary(inner);
        } else if (nodes.item(i).getLocalName().equals(strings[1])) {
          Node n = nodes.item(i);
          TextElement2 inner = TextElement2.parse(n);
          group.setTertiary(inner);
        } else if (nodes.item(i).getLocalName().equals(strings[2])) {
          Node n = nodes.item(i);
          TextElement inner = TextElement.parse(n);
          group.setOptional(inner);
        } else if (nodes.item(i).getLocalName().equals(strings[4])) {
          Node n = nodes.item(i);
          ModeElement inner = ModeElement.fromNode(n);
          group.setExtra(inner);
        }
      }
    }
    // This check runs after the loop, so a node with no children throws whatever the flag was, and
    // the object that already holds the node is dropped.
    if (nodes.getLength() == 0) {
      throw new XmlException(strings[6]);
    }
    return group;
  }

    private static final String strings[];

    // Strings are stored XOR-encoded in length-prefixed chunks and decoded once at class load.
    static {
        // Eight entries are decoded with the same chunk and XOR scheme as in Connection, each part
        // using its own start length and key.
        String[] decoded = new String[8];
        int count = 0;
        String[] packed = {"", ""};
        int[] firstLengths = {27, 56};
        int[] keys = {42, 28};
        int[] mask = {104, 105, 96, 103, 105, 88, 2};
        for (int part = 0; part < packed.length; part++) {
            String s = packed[part];
            int length = s.length();
            int chunk = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = s.substring(pos, pos + chunk).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunk;
                if (pos >= length) {
                    break;
                }
                chunk = s.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
        // The same entry that encode writes at its end through writeOpenTag.
        elementName = strings[0];
    }
}
