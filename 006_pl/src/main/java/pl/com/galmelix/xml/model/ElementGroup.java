/*
 * Builds an ElementGroup from a DOM element by matching each child's local name against a static
 * ten-entry name table and handing that child to a type-specific decoder. The table is filled once
 * at class load, and parse reads children only when AbstractEnvelope.getDecodedStrings returns
 * non-null. encode delegates to the inherited serialize.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.group.Group;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;

public class ElementGroup extends Container2 {
  public static final String rootTag;
  /**
   * Indices 0, 2, 3, 4, 6, 8 and 9 select children in parse, 1 goes to encode, 5 becomes rootTag
   * and 7 is the error message.
   */
  private static final String[] tagNames;

  /**
   * Passes table entry 1 as the first argument to the inherited serialize, along with the caller's
   * tag and ext.
   */
  public byte[] encode(final String openTag, final String ext) {
    return this.serialize(tagNames[1], openTag, ext);
  }

  public static ElementGroup parse(final Node node) throws XmlException {
    final String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
    final ElementGroup elementGroup = new ElementGroup();
    elementGroup.setNode(node);
    final NodeList childNodes = node.getChildNodes();
    // Child elements are only read when the decoded string table is available
    if (decodedStrings != null) {
      int n = 0;
      while (n < childNodes.getLength()) {
        final String localName = childNodes.item(n).getLocalName();
        // Nodes without a local name (text, comments) are skipped
        if (localName != null) {
          // A name matching no branch is ignored, and a repeated name calls the same setter again.
          if (localName.equals(ElementGroup.tagNames[4])) {
            elementGroup.setTitle(Result.decode(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[9])) {
            elementGroup.setFooter(PairNode.fromNode(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[0])) {
            elementGroup.setStyles(XmlElement2.parseNode(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[6])) {
            elementGroup.setSheets(StringElement.fromNode(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[2])) {
            elementGroup.setMeta(SignatureAlgorithm.decode(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[3])) {
            elementGroup.setBody(ElementNode.parse(childNodes.item(n)));
          } else if (localName.equals(ElementGroup.tagNames[8])) {
            elementGroup.setNotes(Group.fromNode(childNodes.item(n)));
          }
        }
        ++n;
      }
    }
    // The element must have at least one child node
    if (childNodes.getLength() == 0) {
      // The check runs after the loop, so children are decoded before an element with no children
      // is rejected.
      throw new XmlException(ElementGroup.tagNames[7]);
    }
    return elementGroup;
  }

  static {
    // Decodes the tag names from two packed, length-prefixed blobs
    final String[] decodedTagNames = new String[10];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // Only the first entry's length is fixed here; each later length is the char just before its
    // chunk.
    char chunkLength = '\u0012';
    int offset = -1;
    int salt = 104;
    boolean secondPart = false;
    while (true) {
      // Starting at -1, this increment skips the length char that precedes each chunk.
      offset++;
      final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 12;
            break;
          case 1:
            key = 65;
            break;
          case 2:
            key = 51;
            break;
          case 3:
            key = 68;
            break;
          case 4:
            key = 91;
            break;
          case 5:
            key = 105;
            break;
          default:
            key = 11;
            break;
        }
        // The mask is salt XOR a seven-step key; index 8 gives key 65, so 104 ^ 65 = 41.
        chars[index] = (char) (chars[index] ^ (salt ^ key));
        index++;
      } while (index < chars.length);
      decodedTagNames[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < encodedLength) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      // The second blob restarts with a first length of 27 and salt 78, and its entries follow the
      // first blob's in the same array.
      secondPart = true;
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u001b';
      offset = -1;
      salt = 78;
    }
    tagNames = decodedTagNames;
    rootTag = ElementGroup.tagNames[5];
  }
}
