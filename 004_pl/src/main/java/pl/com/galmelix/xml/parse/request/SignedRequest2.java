/*
 * Holds a request element with an optional id, an optional URI and two optional child parts,
 * rebuilds it from a DOM node and writes it back out as encoded XML bytes. A static initializer
 * fills a private table of names, and the other methods take their element and attribute names
 * from it. parse copies the node's attributes and matching children into a new instance. serialize
 * writes the tag, its attributes, the key-info section and then the signed-info item, and ends
 * with the same tag name.
 */
package pl.com.galmelix.xml.parse.request;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model3.Item;
import pl.com.galmelix.xml.model3.Section;

/**
 * XML element with an optional id, an optional URI and two optional child elements.
 */
public class SignedRequest2 extends XmlElement {
   
   // Decodes the string table: each part is XOR-ed with a key (26 for the first source, 31 for the second)
   // combined with a repeating 7-value pattern.
   static {
      // Holds 13 slots and stringsIndex advances once per segment, so the segments of both sources
      // together must not exceed 13 or the store throws.
      String decoded[] = new String[13];
      int stringsIndex = 0;
      String encStr = "";
      int encLen = encStr.length();
      // encKey is the length of the segment to read next; after each segment, the character at the
      // following position gives the next length, so segments are length-prefixed.
      char encKey = 10;
      int inIndex = -1;
      outer:
      while (true) {
         int xorKey = 26;
         // Pre-increment then add: for inIndex -1 and encKey 10 this reads characters 0 through 9.
         String nextString = encStr.substring(++inIndex, inIndex + encKey);
         int state = -1;
         while (true) {
            char[] arr = nextString.toCharArray();
            int i = 0;
            do {
               int rot;
               // The mask cycles through seven values by position, so character 7 uses the same
               // value as character 0, each combined with the current source's key.
               switch (i % 7) {
                  case 0:
                     rot = 98;
                     break;
                  case 1:
                     rot = 35;
                     break;
                  case 2:
                     rot = 73;
                     break;
                  case 3:
                     rot = 65;
                     break;
                  case 4:
                     rot = 57;
                     break;
                  case 5:
                     rot = 77;
                     break;
                  default:
                     rot = 86;
                     break;
               }
               arr[i] = (char) (arr[i] ^ (xorKey ^ rot));
               i++;
            } while (i < arr.length);
            nextString = new String(arr).intern();

            // state -1 marks a segment from the first source and 0 one from the second; when the
            // first source runs out, the variables are reset to read the second, starting with a
            // length of 5.
            switch (state) {
               case 0:
                  decoded[stringsIndex++] =  nextString;
                  if ((inIndex += encKey)<encLen) {
                     encKey = encStr.charAt(inIndex);
                     break;
                  }
                  // The static fields are assigned only after the second source is used up, so
                  // strings, NAMESPACE and prefix are set once, here.
                  strings = decoded;
                  NAMESPACE = decoded[8];
                  prefix = decoded[0];
                  break outer;
               default:
                  decoded[stringsIndex++] =  nextString;
                  if ((inIndex += encKey)<encLen) {
                     encKey = encStr.charAt(inIndex);
                     continue outer;
                  }
                  encStr = "";
                  encLen = encStr.length();
                  encKey = 5;
                  inIndex = -1;
                  break;
            }
            // Reached after a second-source segment with more remaining or right after switching
            // sources; the next segment is always decoded with key 31.
            xorKey = 31;
            nextString = encStr.substring(++inIndex, inIndex + encKey);
            state = 0;
         }
      }
   }
   
   
   public final static String NAMESPACE;

   public static String prefix;
   
   private Item signedInfo = null;
   private Section keyInfo = null;
   private URI uri = null;
   private String elementId = null;

   private static final String strings[];

   /**
    * Returns value for element ID
    */
   public String getElementId() {
      return elementId;
   }
   
   /**
    * Sets value for element ID
    */
   public void setElementId(String elementId) {
      this.elementId = elementId;
   }

   /**
    * Returns the URI
    */
   public URI getUri() {
      return uri;
   }
   
   /**
    * Sets the URI
    */
   public void setUri(URI uri) {
      this.uri = uri;
   }
   
   /**
    * Returns the key info element
    */
   public Section getKeyInfo() {
      return keyInfo;
   }
   
   /**
    * Sets the key info element
    */
   public void setKeyInfo(Section keyInfo) {
      this.keyInfo = keyInfo;
   }
   
   /**
    * Returns the signed info element
    */
   public Item getSignedInfo() {
      return signedInfo;
   }
   
   /**
    * Sets the signed info element
    */
   public void setSignedInfo(Item signedInfo) {
      this.signedInfo = signedInfo;
   }
   
   /**
    * Serializes this element with the default element name.
    *
    * @return byte[] encoded XML node representation
    */
   public byte[] serializeForEndpoint(String version, String elementId, String encoding) {
      // Supplies a fixed table entry as pref and delegates to serialize.
      return serialize(version, strings[2], elementId, encoding);
   }
   
   /**
    * Serializes, will concatenate XML node parts.
    *
    * @return byte[] encoded XML node representation
    */
   public byte[] serialize(String version, String pref, String elementId, String encoding) {
      XmlWriter serializer = new XmlWriter(elementId, encoding);
      serializer.writeIndented(strings[5] + pref);
      // Drops the last character of the prefix entry before joining it to another table name to
      // form the attribute name.
      serializer.writeAttribute(strings[11] + "" + strings[0].substring(0,  strings[0].length() - 1), strings[10]);
      if (getElementId() != null) 
         serializer.writeAttribute(strings[12], getElementId());
      if (getUri() != null) 
         serializer.writeAttribute(strings[6], getUri().toASCIIString());
      serializer.writeBlankLine(true);
      // Key info is always written before signed info, whatever their order in the parsed node;
      // each child gets elementId with an empty string appended, so a null id reaches it as the
      // text null.
      if (keyInfo != null) 
         serializer.writeRawBytes(keyInfo.render(version, elementId + "", encoding));
      if (signedInfo != null) 
         serializer.writeRawBytes(signedInfo.serialize(version, elementId + "", encoding));
      // Repeats the tag name built at the start to end the element.
      serializer.writeOpenTag(strings[5] + pref);
      
      return serializer.getOutput();
   }
   
   /**
    * Parses the element with its attributes and child elements.
    *
    * @param node - root node
    * @param depth - index passed on to the element and its children
    */
   public static SignedRequest2 parse(Node node, int depth) throws XmlException {      
      SignedRequest2 request = new SignedRequest2();
      request.setNode(node);
      request.setIndex(depth);
      NamedNodeMap attributes = node.getAttributes();
      

      Node eIdNode = attributes.getNamedItem(strings[4]);
      if (eIdNode != null) request.setElementId(attributes.getNamedItem(strings[12]).getNodeValue());
      
      Node uriNode = attributes.getNamedItem(strings[1]);
      if (uriNode != null) {
         try {
            // A malformed value is wrapped in XmlException, keeping the original cause.
            request.setUri(new URI(attributes.getNamedItem(strings[6]).getNodeValue()));
         } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
         }
      }
      
      NodeList children = node.getChildNodes();
      // Children without a local name, such as text nodes, are skipped; if a matching name
      // repeats, the later child replaces the earlier one.
      for (int i = 0; i < children.getLength(); i++) {
         String local = children.item(i).getLocalName();
         if (local != null) {
            if (children.item(i).getLocalName().equals(strings[7]))
               request.setSignedInfo(Item.parse(children.item(i), depth));
            else if (children.item(i).getLocalName().equals(strings[3]))
               request.setKeyInfo(Section.parse(children.item(i), depth));
         }
         
      }      
      
      // Runs after the loop, so a childless node is rejected only after its attributes are read; a
      // node whose only child is whitespace text still passes.
      if (children.getLength() == 0) {
         throw new XmlException(strings[9]);
      }
      return request;
   }
   
}
