/*
 * Builds an Endpoint link element from a DOM node and writes it back out through the inherited
 * serializer. A static initializer first fills a private string table, and attribute names, child
 * element names and the public label are then taken from it by index. The parse method reads the
 * registry elements once. That one result decides both which node's children are scanned and how
 * each child is matched. A non-null result limits the scan to the first child of the attribute
 * node.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.LinkElement2;
import pl.com.galmelix.xml.element2.PageSection;
import pl.com.galmelix.xml.element2.Settings2;

public class Endpoint extends LinkElement2 {
 public static final String label;
 private static final String[] strings;
 static {
  // Decodes the packed string table: each length-prefixed chunk is XOR-ed with the block key and a 7-step mask
  String[] decoded = new String[6];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  int chunkLength = 12;
  int position = -1;
  int key = 60;
  boolean lastBlock = false;
  // Each pass decodes one chunk. The second block is loaded once the first is used up, and the
  // loop ends after the second block.
  while (true) {
   position++;
   char[] chars = packed.substring(position, position + chunkLength).toCharArray();
   int charIndex = 0;
   do {
    int mask;
    switch (charIndex % 7) {
     case 0:
      mask = 20;
      break;
     case 1:
      mask = 48;
      break;
     case 2:
      mask = 123;
      break;
     case 3:
      mask = 73;
      break;
     case 4:
      mask = 55;
      break;
     case 5:
      mask = 118;
      break;
     default:
      mask = 109;
      break;
    }
    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
    charIndex++;
   } while (charIndex < chars.length);
   // Interned strings are stored in table order, so every index used below depends on this order.
   decoded[count++] = new String(chars).intern();
   position += chunkLength;
   if (position < packedLength) {
    chunkLength = packed.charAt(position);
   } else if (lastBlock) {
    break;
   } else {
    packed = "";
    packedLength = packed.length();
    chunkLength = 10;
    position = -1;
    key = 121;
    lastBlock = true;
   }
  }
  strings = decoded;
  label = strings[5];
 }
 public byte[] serialize (String prefix, String namespace, String context) {
  return ( super.serialize (prefix, namespace, context) );
 }
 public static Endpoint parse (Node node, int index)throws XmlException, DOMException {
  Endpoint endpoint = new Endpoint () ;
  Object[] entries = Registry. getElements() ;
  endpoint. setNode (node) ;
  endpoint. setIndex (index) ;
  NamedNodeMap attributes = node. getAttributes () ;
  Node namedItem = attributes. getNamedItem (strings[3]);
  Node source;
  if (entries != null) {
   // With registry entries present the children are read from the attribute node itself
   source = namedItem;
  } else {
   // The URI is set only when the registry is absent and the attribute at index 3 exists. Its text
   // is read from the attribute at index 1, and URI.create throws IllegalArgumentException if the
   // syntax is bad.
   if (namedItem != null) endpoint. setUri (URI.create ( attributes . getNamedItem ( strings [ 1 ] ) . getNodeValue ()) ) ;
   source = node;
  }
  NodeList childNodes = source.getChildNodes() ;
  for (int i = 0 ; i < childNodes. getLength () ; i ++ ) {
   String localName = childNodes. item (i). getLocalName ();
   boolean matches;
   if (entries == null) {
    if (localName == null) continue;
    if (localName. equals ( strings[0] ) ) endpoint. setContent (PageSection. parse (childNodes. item (i), index));
    matches = childNodes. item ( i ). getLocalName ( ). equals ( strings[2] );
   } else {
    matches = localName. equals ( strings[0] );
   }
   if (matches) endpoint . setSettings ( Settings2 . parse ( childNodes . item (i), index ) ) ;
   // With registry elements present, only the first child is examined before the loop stops.
   if( entries != null ) break ;
  }
  return endpoint;
 }
}
