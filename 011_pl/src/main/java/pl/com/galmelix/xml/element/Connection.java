/*
 * Serializes and parses an XML node that holds one of two child parts. parse walks the DOM
 * children and keeps only the first one whose local name matches, so at most one of first and
 * second is set. encode writes a prefixed element with strings[4], then the child bytes, then
 * strings[2]. Both methods depend on flags from AbstractEnvelope, and on the strings table that
 * the static block fills when the class loads.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
* XML element holding either a first or a second part.
*/
public  class  Connection extends XmlNodeBase {
  /**
   * Set in the static block to strings[2], the same entry that encode passes to writeOpenTag at
   * its end.
   */
  public final static String label;
  private FirstPart first;
  private SecondPart second;

  public byte[] encode(String source, String encoding) {
    boolean $debug = AbstractEnvelope.isDisabled();
    XmlWriter w = new XmlWriter(source, encoding);
    // Output grows in call order, so any child bytes land between this prefixed element and the
    // final tag.
    w.writePrefixed(strings[4], valid);
    // The first part is written only when AbstractEnvelope.isDisabled() returned true, while the
    // second part has no such guard.
    if ($debug) {
      if (first != null) w.writeRawBytes(first.encode(source, encoding));
    }
    if (second != null) w.writeRawBytes(second.encode(source, encoding));
    w.writeOpenTag(strings[2]);
    return w.getOutput();
  }

  public static Connection parse(Node node) throws XmlException {
    Connection c = new Connection();
    boolean $trace = AbstractEnvelope.isEnabled();
    NodeList nl = node.getChildNodes();
    // When isEnabled() is true, parse returns a Connection with no node and no parts, and it skips
    // the empty-children check.
    if ($trace) return c;
    if (nl.getLength() == 0) throw new XmlException(strings[0]);
    c.setNode(node);
    // Only the first recognised child is read.
    for (int i = 0; i < nl.getLength(); i++) {
      String name = nl.item(i).getLocalName();
      // getLocalName is null for text and comment children and for elements built without
      // namespaces, so the loop passes over them.
      if (name == null) continue;
      if (name.equals(strings[3])) {
        Node n = nl.item(i);
        FirstPart fp = FirstPart.parse(n);
        c.setFirst(fp);
        // Returning here means a later matching sibling is never read, and first and second are
        // never both set.
        return c;
      } else if (nl.item(i).getLocalName().equals(strings[1])) {
        Node n = nl.item(i);
        SecondPart sp = SecondPart.parse(n);
        c.setSecond(sp);
        return c;
      }
    }
    return c;
  }

  public FirstPart getFirst() {
    return first;
  }

  public void setFirst(FirstPart first) {
    this.first = first;
  }

  public SecondPart getSecond() {
    return second;
  }

  public void setSecond(SecondPart second) {
    this.second = second;
  }

    private static final String strings[];

    // Strings are stored XOR-encoded in length-prefixed chunks and decoded once at class load.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String[] packed = {"", ""};
        int[] firstLengths = {43, 21};
        int[] keys = {74, 1};
        int[] mask = {95, 122, 94, 34, 53, 22, 116};
        for (int part = 0; part < packed.length; part++) {
            String s = packed[part];
            int length = s.length();
            int chunk = firstLengths[part];
            int pos = 0;
            while (true) {
                // The first chunk length comes from firstLengths, and each later length is the
                // char that follows the previous chunk. For part 0, chars 0 to 42 form one entry,
                // char 43 gives the next length, and that chunk starts at 44.
                char[] chars = s.substring(pos, pos + chunk).toCharArray();
                int j = 0;
                do {
                    // Each char is XORed with keys[part] combined with a mask entry, and the mask
                    // repeats every 7 chars.
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                // count is shared by both parts, so the part 0 entries fill decoded before the
                // part 1 entries.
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
        label = strings[2];
    }
}
