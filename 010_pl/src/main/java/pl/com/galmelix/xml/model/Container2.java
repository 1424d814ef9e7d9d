/*
 * Container2 holds three child parts and converts them between a DOM node and XML bytes. serialize
 * writes a prefixed start element, copies in each child's own serialized bytes, then writes a
 * closing element name from a static table. fromNode walks the node's children, matches each local
 * name against table entries and parses each match into its slot. Both ask Registry.getElements():
 * when it returns null, all three slots are handled; otherwise serialize skips second and fromNode
 * looks only at the first child node.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container2 extends Container {
  /**
   * Filled at class load from entry 3 of the decoded table, the same name serialize writes as the
   * closing element.
   */
  public static final String TABLE_NAME;
  private CommitmentTypeId first = null;
  private ContentReference second = null;
  private SignedInfo third = null;
  private static final String[] strings;

  @Override
  public ContentReference getSecond() {
    return second;
  }

  @Override
  public void setSecond(ContentReference second) {
    this.second = second;
  }

  @Override
  public SignedInfo getThird() {
    return third;
  }

  @Override
  public void setThird(SignedInfo third) {
    this.third = third;
  }

  @Override
  public CommitmentTypeId getFirst() {
    return first;
  }

  @Override
  public void setFirst(CommitmentTypeId first) {
    this.first = first;
  }

  /**
   * Each child is serialized with the same prefix, closeTagBase and indent, and its bytes are
   * copied in, so children format themselves. first is written unconditionally, while second and
   * third are written only when set.
   */
  public byte[] serialize(String prefix, String closeTagBase, String indent) {
    XmlElement[] elements = Registry.getElements();
    XmlWriter xmlWriter = new XmlWriter(closeTagBase, indent);
    String rawfullName = prefix + Container2.strings[0];
    xmlWriter.writePrefixed(rawfullName, elementName);
    xmlWriter.writeRawBytes(first.serialize(prefix, closeTagBase + "", indent));
    if (elements == null) {
      if (second != null) {
        xmlWriter.writeRawBytes(second.serialize(prefix, closeTagBase + "", indent));
      }
    }
    if (third != null) {
      xmlWriter.writeRawBytes(third.serialize(prefix, closeTagBase + "", indent));
    }
    xmlWriter.writeOpenTag(prefix + Container2.strings[3]);
    return xmlWriter.getOutput();
  }

  public static Container2 fromNode(Node node, int cnt) throws XmlException {
    Container2 container = new Container2();
    container.setNode(node);
    XmlElement[] elements = Registry.getElements();
    container.setPosition(cnt);
    NodeList nodeList = node.getChildNodes();
    for (int i2 = 0; i2 < nodeList.getLength(); i2++) {
      // getLocalName returns null for non-element nodes such as text, so the null-registry path
      // skips those.
      String nameNL = nodeList.item(i2).getLocalName();
      if (elements == null) {
        if (nameNL == null) {
          continue;
        }
        nameNL = nodeList.item(i2).getLocalName();
      }

      // matches is reassigned before each later test, so each slot is filled only when the child's
      // name equals that slot's table entry.
      boolean matches = nameNL.equals(Container2.strings[4]);
      if (elements == null) {
        if (matches) {
          container.setFirst(CommitmentTypeId.parse(nodeList.item(i2), cnt));
        }
        matches = nodeList.item(i2).getLocalName().equals(Container2.strings[1]);
      }
      if (elements == null) {
        if (matches) {
          container.setSecond(ContentReference.parse(nodeList.item(i2), cnt));
        }
        matches = nodeList.item(i2).getLocalName().equals(Container2.strings[2]);
      }
      if (matches) {
        container.setThird(SignedInfo.parse(nodeList.item(i2), cnt));
      }
      // With a registry present, the loop stops after the first child node.
      if (elements != null) {
        break;
      }
    }
    return container;
  }

  static {
    // Decodes the string table from its two encoded parts.
    String[] sa = new String[5];
    int count = 0;
    String encoded = "";
    int len = encoded.length();
    // The table is decoded chunk by chunk: each char is XORed with key XOR a mask chosen by j mod
    // 7, and the char after a chunk gives the next chunk's length. For example, j=8 gives j%7=1,
    // so mask is 96 and, with key 11, each char is XORed with 11^96=107.
    int chunkLength = '\u0010';
    int position = -1;
    int key = 11;
    boolean lastPart = false;
    while (true) {
      // position starts at -1 and is incremented first, which also steps over the length char read
      // at the end of the previous chunk.
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 21;
          break;
        case 1:
          mask = 96;
          break;
        case 2:
          mask = 108;
          break;
        case 3:
          mask = 27;
          break;
        case 4:
          mask = 79;
          break;
        case 5:
          mask = 40;
          break;
        default:
          mask = 64;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      sa[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < len) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // After the first part runs out, the second part is decoded with its own start length and
      // key, and lastPart ends the loop after it.
      if (lastPart) {
        break;
      }
      encoded = "";
      len = encoded.length();
      chunkLength = '\u0010';
      position = -1;
      key = 85;
      lastPart = true;
    }
    strings = sa;
    TABLE_NAME = strings[3];
  }
}
