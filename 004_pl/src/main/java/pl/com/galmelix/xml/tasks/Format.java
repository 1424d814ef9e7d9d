/*
 * Format holds one string value, kept in TransformBase, that names a format. decode builds it from
 * a DOM element whose local name must match one table entry, encodeXML writes it back under
 * typeName, and the is* methods test the value against table entries. Which entries a check
 * accepts depends on DataObject.isEnabled or isDisabled at the moment of the call. All names come
 * from lookupNames, which the static initializer fills once, when the class is initialized.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Format extends TransformBase {

  public static final String typeName;

  private static final String[] lookupNames;

  public Format() {
    super();
  }

  /**
   * Sets the value directly without attaching a DOM node, unlike decode, which also calls setNode.
   */
  public Format(String value) {
    this.value = value;
  }

  /**
   * encodeXML
   *
   * @param tabs String
   * @param enc String
   * @return byte[]
   */
  public byte[] encodeXML(String tabs, String enc) {
    // Delegates to TransformBase.build with typeName, which the static block sets to
    // lookupNames[1].
    return build(typeName, tabs, enc);
  }

  /**
   * decode
   *
   * @param node Node
   * @return Format
   * @throws XmlException
   */
  public static Format decode(Node node) throws XmlException {
    String nodeName = node.getLocalName();
    // The node must have a non-null local name; a match against lookupNames[9] is the only
    // accepted element, and anything else throws XmlException with lookupNames[8].
    if (nodeName.equals(lookupNames[9])) {
      Format result = new Format();
      result.setNode(node);
      NodeList children = node.getChildNodes();
      // Only the first child is read, so the text must be the element's first child; an element
      // with no children gives a null item and the next line throws.
      Node textNode = children.item(0);
      result.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
      return result;
    }
    else {
      throw new XmlException(lookupNames[8]);
    }
  }

  /**
   * isXAdES
   *
   * @return boolean
   */
  public boolean isXAdES() {
    // When DataObject reports disabled, only lookupNames[2] counts; otherwise any of four entries
    // matches.
    boolean disabled = DataObject.isDisabled();
    // value must be set before calling, since equals is invoked on it.
    boolean b = value.equals(lookupNames[2]);
    if (disabled) {
      return b;
    }
    // Each assignment inside the condition stores the latest comparison in b, and the chain stops
    // at the first match and returns true.
    if (!b && !(b = value.equals(lookupNames[6])) && !(b = value.equals(lookupNames[7])) && ! (b = value.equals(lookupNames[3]))) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * isPAdES
   *
   * @return boolean
   */
  public boolean isPAdES() {
    // With DataObject not enabled only lookupNames[5] matches; otherwise five entries are
    // accepted.
    boolean enabled = DataObject.isEnabled();
    boolean b = value.equals(lookupNames[5]);
    if (!enabled) {
      return b;
    }
    if (b || (b = value.equals(lookupNames[11])) || (b = value.equals(lookupNames[12])) || (b = value.equals(lookupNames[4])) || (b = value.equals(lookupNames[0]))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * isRSA
   *
   * @return boolean
   */
  public boolean isRSA() {
  boolean enabled = DataObject.isEnabled();
  // lookupNames[10] always counts, while lookupNames[13] counts only when DataObject is enabled.
  boolean b = this.value.equals(lookupNames[10]);
  if (!enabled) {
  return b;
  }
  if (!b && !(b = this.value.equals(lookupNames[13]))) {
  return false;
  }
  else {
      return true;
  }
  }

  // Builds the lookup table from the encoded segments.
  static {
    // Fourteen slots are filled in two batches: the first uses key 121 and the second key 95, each
    // XORed with a mask that cycles over seven positions.
    String[] names = new String[14];
    int nameCount = 0;
    String encoded = "";
    int encodedLength = "".length();
    char step = '\u0011';
    int offset = -1;

    decode:
    while (true) {
      int key = 121;
      offset++;
      // Each segment's length is the char just before it: offset points at that length char, is
      // moved past it, and the substring takes step chars.
      String segment = encoded.substring(offset, offset + step);
      int branch = -1;

      while (true) {
        char[] decoded = segment.toCharArray();
        int pos = 0;
        do {
          int mask;
          switch (pos % 7) {
            case 0:
              mask = 0x20;
              break;
            case 1:
              mask = 0x53;
              break;
            case 2:
              mask = 0x08;
              break;
            case 3:
              mask = 0x42;
              break;
            case 4:
              mask = 0x33;
              break;
            case 5:
              mask = 0x1b;
              break;
            default:
              mask = 0x60;
              break;
          }
          // key ^ mask depends only on the batch and on the position modulo 7, so applying the
          // same XOR again restores the input.
          decoded[pos] = (char) (decoded[pos] ^ (key ^ mask));
          pos++;
        } while (pos < decoded.length);
        String value = new String(decoded).intern();

        // branch -1 marks the first batch; when it runs out, the loop switches to the second
        // source with step 9 and branch 0, and when that batch runs out the outer loop ends.
        switch (branch) {
          case 0:
            names[nameCount++] = value;
            if ((offset += step) < encodedLength) {
              step = encoded.charAt(offset);
              break;
            }
            break decode;
          default:
            names[nameCount++] = value;
            if ((offset += step) < encodedLength) {
              step = encoded.charAt(offset);
              continue decode;
            }
            encoded = "";
            encodedLength = "".length();
            step = '\t';
            offset = -1;
            break;
        }
        key = 95;
        offset++;
        segment = encoded.substring(offset, offset + step);
        branch = 0;
      }
    }

    lookupNames = names;
    // typeName is fixed here, so encodeXML always writes lookupNames[1].
    typeName = lookupNames[1];
  }

} // class
