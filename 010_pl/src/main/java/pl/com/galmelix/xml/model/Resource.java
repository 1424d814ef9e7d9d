/*
 * Maps a resource element between DOM and bytes. Parsing records the node, its index, an optional
 * URI attribute, and the primary and secondary parts found among the children. Serializing writes
 * these back between a start and an end element. Both directions read the registry entries first.
 * When entries are present, serializing writes the start element but skips the attributes,
 * content, parts and end element, and parsing examines at most the first child of the attribute
 * node. Names come by index from a private string table filled by the static initializer.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Entry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.core.PrimaryPart;
import pl.com.galmelix.xml.core.SecondaryPart;
import pl.com.galmelix.xml.XmlNodeBase;

public class Resource extends XmlNodeBase {
 
 public static final String label;
 private static final String[] strings;
 static {
  // Decodes the packed string table: each length-prefixed chunk is XOR-ed with the block key and a 7-step mask
  String[] decoded = new String[8];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  int chunkLength = 3;
  int position = -1;
  int key = 14;
  boolean lastBlock = false;
  while (true) {
   position++;
   char[] chars = packed.substring(position, position + chunkLength).toCharArray();
   int charIndex = 0;
   do {
    int mask;
    switch (charIndex % 7) {
     case 0:
      mask = 72;
      break;
     case 1:
      mask = 73;
      break;
     case 2:
      mask = 73;
      break;
     case 3:
      mask = 45;
      break;
     case 4:
      mask = 118;
      break;
     case 5:
      mask = 121;
      break;
     default:
      mask = 19;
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
    chunkLength = 3;
    position = -1;
    key = 125;
    lastBlock = true;
   }
  }
  strings = decoded;
  label = strings[4];
 }
 
 @Override
 public byte[] serialize(String prefix, String namespace, String context) {
  XmlWriter writer = new XmlWriter(namespace, context);
  Entry[] entries = Registry.entries();
  writer.startElement(prefix + strings[1]);
  // Without registry entries the uri attribute is optional. Content, primaryPart and secondaryPart
  // are written in every case, each part under its own prefix taken from the table.
  if (entries == null ) {
   if (uri != null)
    writer.addAttribute(strings[0] , uri. toASCIIString());
   writer. append( content );
   writer. append(primaryPart. serialize(strings[6], namespace +"", context));
   writer.  append (secondaryPart. serialize (strings[2], namespace + "", context) ) ;
   // The end tag uses the name at index 4, the label, while the start tag used index 1.
   writer. endElement (prefix + strings[4]);
  }
  return writer.getOutput();
 }
 
 public static Resource parse(Node node, int index) throws XmlException {
  Entry[] entries = Registry.entries();
  // The try covers the whole parse, so a URISyntaxException from the URI constructor surfaces as
  // an XmlException carrying the same message and cause.
  try {
  Resource resource = new Resource();
  resource.setNode(node);
  resource.setIndex(index);

  NamedNodeMap attributes = node.getAttributes();
  Node namedItem = attributes.getNamedItem(strings[5]);
  Node source;
  if (entries != null) {
   // With registry entries present the children are read from the attribute node itself
   source = namedItem;
  } else {
   // Presence is tested on the attribute at index 5, while the URI text is read from the attribute
   // at index 0.
   if (namedItem != null)
    resource.setUri(new URI(attributes.getNamedItem(strings[0]).getNodeValue()));
   source = node;
  }
  NodeList childNodes = source.getChildNodes();
  for (int i = 0; i < childNodes.getLength(); i++) {
   String localName = childNodes.item(i).getLocalName();
   boolean matches;
   if (entries == null) {
    if (localName == null)
     continue;
    // The primary part is matched by the name at index 7, the same name that selects the secondary
    // part when registry entries exist.
    if (localName.equals(strings[7]))
     resource.setPrimaryPart(PrimaryPart.parse(childNodes.item(i))); 
    matches = childNodes.item(i).getLocalName().equals(strings[3]);
   } else {
    matches = localName.equals(strings[7]);
   }
   if (matches)
    resource.setSecondaryPart(SecondaryPart.parse(childNodes.item(i))); 
   if (entries != null)
    break; 
  } 
  return resource;
  } catch (URISyntaxException e) {
	  throw new XmlException( e. getMessage () , e ) ;
  }
 }
}
