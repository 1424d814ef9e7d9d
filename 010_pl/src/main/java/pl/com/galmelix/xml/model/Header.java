/*
 * Builds a Header node from a DOM element, keeping the node and its index and attaching a primary
 * and a secondary part parsed from matching children. Serializing writes a single element whose
 * name comes from the private string table filled by the static initializer. Whether the registry
 * returns entries decides how children are matched and whether more than the first child is read.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Entry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.core.PrimaryPart;
import pl.com.galmelix.xml.core.SecondaryPart;
import pl.com.galmelix.xml.XmlNodeBase;

public class Header extends XmlNodeBase {
 public static final String label;
 private static final String[] strings;
 static {
  // Decodes the packed string table: each length-prefixed chunk is XOR-ed with the block key and a 7-step mask
  String[] decoded = new String[4];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  int chunkLength = 12;
  int position = -1;
  int key = 113;
  boolean lastBlock = false;
  while (true) {
   position++;
   char[] chars = packed.substring(position, position + chunkLength).toCharArray();
   int charIndex = 0;
   do {
    int mask;
    switch (charIndex % 7) {
     case 0:
      mask = 38;
      break;
     case 1:
      mask = 122;
      break;
     case 2:
      mask = 95;
      break;
     case 3:
      mask = 105;
      break;
     case 4:
      mask = 3;
      break;
     case 5:
      mask = 55;
      break;
     default:
      mask = 31;
      break;
    }
    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
    charIndex++;
   } while (charIndex < chars.length);
   decoded[count++] = new String(chars).intern();
   position += chunkLength;
   if (position < packedLength) {
    chunkLength = packed.charAt(position);
   } else if (lastBlock) {
    break;
   } else {
    packed = "";
    packedLength = packed.length();
    // The second block is read with its own starting chunk length and key, and lastBlock makes the
    // loop stop once that block is used up.
    chunkLength = 17;
    position = -1;
    key = 67;
    lastBlock = true;
   }
  }
  strings = decoded;
  label = strings[1];
 }
 @Override
 public byte[] serialize(String prefix, String namespace, String context) {
  // The element name comes from table index 2, not from the label at index 1.
  return writeElement(prefix, strings[2] , namespace, context);
 }
 public static Header parse(Node node, int index) throws XmlException {
  Entry[] entries = Registry.entries();
  Header header = new Header();
  header.setNode(node);
  header.setIndex(index);
  NodeList childNodes = node.getChildNodes();
  for (int i = 0; i < childNodes.getLength(); i++) {
   String localName = childNodes.item(i).getLocalName();
   boolean matches;
   // Without registry entries, children with no local name, such as text nodes, are skipped, and
   // each remaining child is checked against both part names.
   if (entries == null) {
    if (localName == null) continue;
    if ( localName.equals(strings[0]) ) {
     header.setPrimaryPart(PrimaryPart.parse(childNodes.item(i)));
    }
    matches = childNodes.item(i).getLocalName().equals(strings[3]);
   } else {
    matches = localName.equals(strings[0]);
   }
   if (matches) {
    header.setSecondaryPart(SecondaryPart.parse(childNodes.item(i)));
   }
   // With registry entries, only the first child's name decides the secondary part, and the loop
   // ends there.
   if( entries != null ) break;
  }
  return header;
 }
}
