/*
 * Models an XML element that carries exactly one of four alternative parts, with selectedIndex
 * recording which one is active. The setters store a part and move selectedIndex to its kind,
 * fromNode rebuilds an element from a DOM node by matching child local names, and serialize writes
 * only the active part between a prefixed start and a closing tag. Element and child names come
 * from a string table that a static initialiser builds once through decodeChunks. Serialising and
 * parsing depend on AbstractSerializer.getStrings() returning a non-null table.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ChoiceElement
  extends XmlNodeBase
{
  /**
   * These constants match the selectedIndex values used by the setters, serialize and fromNode,
   * which write the numbers directly.
   */
  public static final int KIND_PRIMARY = 0;
  public static final int KIND_SECONDARY = 1;
  public static final int KIND_TERTIARY = 2;
  public static final int KIND_QUATERNARY = 3;
  private NodeEncoder primaryPart = null;
  private EncryptedText secondaryPart = null;
  private EncryptedKey tertiaryPart = null;
  private QuaternaryPart quaternaryPart = null;
  /**
   * Starts at 0, so a fresh element counts as holding the primary part even before one is set.
   */
  private int selectedIndex = 0;
  public static final String elementName;
  private static final String[] keys;
  
  static
  {
    String[] decoded = new String[7];
    // The first call fills slots from 0 and returns the next free slot, so the second call appends
    // its chunks after the first set in the same seven-slot array.
    int count = decodeChunks("", '\n', 112, decoded, 0);
    decodeChunks("", '\b', 127, decoded, count);
    keys = decoded;
    // The same name is written as the closing tag in serialize.
    elementName = keys[0];
  }
  
  public ChoiceElement() {}
  
  // Decodes a table of chunks, each after the first preceded by its length character.
  private static int decodeChunks(String data, int firstLength, int key, String[] target, int count)
  {
    // Only the first chunk's length comes from the caller; every later length is read as the char
    // value that comes just before that chunk.
    int length = firstLength;
    int position = 0;
    while (true) {
      char[] chars = data.substring(position, position + length).toCharArray();
      int index = 0;
      // The do-while reads chars[0] before it checks the length, so each chunk must hold at least
      // one char.
      do {
        int mask;
        switch (index % 7) {
        case 0: 
          mask = 121;
          break;
        case 1: 
          mask = 72;
          break;
        case 2: 
          mask = 98;
          break;
        case 3: 
          mask = 78;
          break;
        case 4: 
          mask = 122;
          break;
        case 5: 
          mask = 33;
          break;
        default: 
          mask = 32;
        }
        // The mask cycles through seven values by index % 7 and is XORed with key; for example,
        // with key 112 at index 8, 8 % 7 = 1 picks mask 72, and each char is XORed with 112 ^ 72 =
        // 56.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interning makes equal table entries share one String instance.
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= data.length()) {
        // The returned count is the next free slot, which the static initialiser passes on to its
        // second call.
        return count;
      }
      length = data.charAt(position);
      position++;
    }
  }
  
  public EncryptedText getSecondaryPart()
  {
    return secondaryPart;
  }
  

  public void setSecondaryPart(EncryptedText part)
  {
    secondaryPart = part;
    selectedIndex = 1;
  }
  

  public EncryptedKey getTertiaryPart()
  {
    return tertiaryPart;
  }
  

  public void setTertiaryPart(EncryptedKey part)
  {
    // When the table is present, a null part is stored but selectedIndex stays as it was.
    if (AbstractSerializer.getStrings() != null) {
      tertiaryPart = part;
      if (part == null) {
        return;
      }
    }
    selectedIndex = 2;
  }
  

  public int getSelectedIndex()
  {
    return selectedIndex;
  }
  

  public void setSelectedIndex(int selectedIndex)
  {
    this.selectedIndex = selectedIndex;
  }
  

  public NodeEncoder getPrimaryPart()
  {
    return primaryPart;
  }
  

  public void setPrimaryPart(NodeEncoder part)
  {
    if (AbstractSerializer.getStrings() != null) {
      primaryPart = part;
      if (part == null) {
        return;
      }
    }
    selectedIndex = 0;
  }
  

  public byte[] serialize(String encoding, String digestMethod)
  {
    String[] decodedStrings = AbstractSerializer.getStrings();
    XmlWriter writer = new XmlWriter(encoding, digestMethod);
    // The start is always written, but the part and the closing tag are written only when the
    // string table is present.
    writer.writePrefixed(keys[4], valid);
    if (decodedStrings != null) {
      // The part that matches selectedIndex is dereferenced, so it must be set; an index outside 0
      // to 3 writes no part.
      switch (getSelectedIndex()) {
      case 0: 
        writer.writeRawBytes(primaryPart.encode(encoding + "", digestMethod));
        break;
      case 1: 
        writer.writeRawBytes(secondaryPart.transform(encoding + "", digestMethod));
        break;
      case 2: 
        writer.writeRawBytes(tertiaryPart.transform(encoding + "", digestMethod));
        break;
      case 3: 
        writer.writeRawBytes(quaternaryPart.transform(encoding + "", digestMethod));
      }
      writer.writeOpenTag(keys[0]);
    }
    return writer.getOutput();
  }
  


  public static ChoiceElement fromNode(Node node)
    throws XmlException
  {
    String[] decodedStrings = AbstractSerializer.getStrings();
    ChoiceElement element = new ChoiceElement();
    element.setNode(node);
    
    NodeList nodes = node.getChildNodes();
    // Only the first child with a recognised name is taken.
    for (int position = 0; position < nodes.getLength() && decodedStrings != null; position++) {
      String localName = nodes.item(position).getLocalName();
      if (localName == null) {
        continue;
      }
      localName = nodes.item(position).getLocalName();
      if (localName.equals(keys[2]))
      {
        EncryptedText value = pl.com.galmelix.xml.model.EncryptedText.fromNode(nodes.item(position));
        element.setSecondaryPart(value);
        // Each branch sets the index again after its setter; this is needed where setPrimaryPart
        // or setTertiaryPart leave it unchanged for a null part.
        element.setSelectedIndex(1);
        break;
      }
      if (nodes.item(position).getLocalName().equals(keys[5]))
      {
        NodeEncoder value2 = pl.com.galmelix.xml.model.NodeEncoder.parseNode(nodes.item(position));
        element.setPrimaryPart(value2);
        element.setSelectedIndex(0);
        break;
      }
      if (nodes.item(position).getLocalName().equals(keys[6]))
      {
        EncryptedKey value3 = EncryptedKey.fromNode(nodes.item(position));
        element.setTertiaryPart(value3);
        element.setSelectedIndex(2);
        break;
      }
      if (nodes.item(position).getLocalName().equals(keys[1])) {
        QuaternaryPart value4 = QuaternaryPart.parse(nodes.item(position));
        element.setQuaternaryPart(value4);
        element.setSelectedIndex(3);
        break;
      }
    }
    // The exception is thrown only when there are no children at all; children with no matching
    // name leave an element with index 0 and no part.
    if (nodes.getLength() == 0) {
      throw new XmlException(keys[3]);
    }
    return element;
  }
  

  public QuaternaryPart getQuaternaryPart()
  {
    return quaternaryPart;
  }
  

  public void setQuaternaryPart(QuaternaryPart quaternaryPart)
  {
    this.quaternaryPart = quaternaryPart;
    selectedIndex = 3;
  }
}
