/*
 * Builds the XML bytes for a request element and parses such an element back from a DOM node.
 * buildSignedMessage writes a name made of strings[4] plus a signature suffix, then the action and
 * URI attributes, then the serialized auth Item and security ShapeRecord, and writes the same name
 * again at the end. buildMessage passes a fixed suffix from the string table. parse reads the same
 * two attributes and hands child elements to ShapeRecord.parse or Item.parse. Tag names, attribute
 * names and the error text come from the string table that the static initializer fills.
 */
package pl.com.galmelix.xml.auth;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.Item;
import pl.com.galmelix.xml.element.ShapeRecord;

public class Request
  extends XmlBase
{
    /**
     * Filled once in the static initializer; the indices below select tag names, attribute names
     * and an error message.
     */
    private static final String[] strings;
  public String getAction()
  {
    return this.action;
  }
  
  public void setAction(String action)
  {
    this.action = action;
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  public void setUri(URI uri)
  {
    this.uri = uri;
  }
  
  public Item getAuth()
  {
    return this.auth;
  }
  
  public void setAuth(Item auth)
  {
    this.auth = auth;
  }
  
  /**
   * All parts start as null; buildSignedMessage writes each one only when it is set.
   */
  private ShapeRecord security = null;
  private Item auth = null;
  private URI uri = null;
  private String action = null;
  
  public ShapeRecord getSecurity()
  {
    return this.security;
  }
  
  public void setSecurity(ShapeRecord security)
  {
    this.security = security;
  }
  
  public Request() {}
  
  /**
   * Same output as buildSignedMessage with strings[0] as the signature.
   */
  public byte[] buildMessage(String finalEncoding, String id, String indent)
  {
    return buildSignedMessage(finalEncoding, strings[0], id, indent);
  }
  
  public byte[] buildSignedMessage(String finalEncoding, String signature, String id, String indent)
  {
    XmlWriter writer = new XmlWriter(id, indent);
    // Action, URI and auth are written only when getFlags returns non-null, while security is
    // written regardless.
    String[] elements = pl.com.galmelix.xml.parts.Config.getFlags();
    writer.writeIndented(strings[4] + signature);
    // The attribute name is strings[9] followed by strings[12] without its last character; a
    // five-character strings[12] contributes its first four.
    writer.writeAttribute(strings[9] + "" + strings[12].substring(0, strings[12].length() - 1), strings[6]);
    if (elements != null) {
      if (getAction() != null) {
        writer.writeAttribute(strings[3], getAction());
      }
    }
    if (elements != null) {
      if (getUri() != null) {
        // toASCIIString percent-encodes any non-ASCII characters, so the attribute value is pure
        // ASCII.
        writer.writeAttribute(strings[5], getUri().toASCIIString());
      }
      writer.writeBlankLine(true);
    }
    if (elements != null) {
      if (this.auth != null) {
        writer.writeRawBytes(this.auth.toBytes(finalEncoding, id + "", indent));
      }
    }
    if (this.security != null) {
      writer.writeRawBytes(this.security.serialize(finalEncoding, id + "", indent));
    }
    writer.writeOpenTag(strings[4] + signature);
    byte[] returned = writer.getOutput();
    if (elements == null) {
      XmlBase.setInitialized(!XmlBase.isNotInitialized());
    }
    return returned;
  }
  
  public static Request parse(Node node, int index)
    throws XmlException
  {
    Request message = new Request();
    String[] elements = pl.com.galmelix.xml.parts.Config.getFlags();

    message.setNode(node);
    message.setIndex(index);
    
    NamedNodeMap attributes = node.getAttributes();
    // item first holds the action attribute, which decides whether action is set; it is then
    // reused for the URI attribute and finally for the node whose children are scanned.
    Node item = attributes.getNamedItem(strings[7]);
    
    if (elements != null)
    {
      if (item != null) {
        message.setAction(attributes.getNamedItem(strings[7]).getNodeValue());
      }
      item = attributes.getNamedItem(strings[10]);
    }
    if (elements != null)
    {
      if (item != null) {
        try
        {
          message.setUri(new URI(attributes.getNamedItem(strings[10]).getNodeValue()));
        }
        catch (URISyntaxException e)
        {
          // Keeps the URISyntaxException as the cause.
          throw new XmlException(e.getMessage(), e);
        }
      }
      item = node;
    }
      
    NodeList nodes = item.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++) {
      if (elements == null) {
        break;
      }
      String name = nodes.item(i).getLocalName();
      // DOM returns a null local name for text and comment nodes, so whitespace between elements
      // is skipped here.
      if (name == null) {
        continue;
      }
      name = nodes.item(i).getLocalName();
      
      // A repeated child name overwrites the earlier value, so the last match wins; unmatched
      // names are ignored.
      boolean equals = name.equals(strings[2]);
      if (equals) {
        ShapeRecord shape = ShapeRecord.parse(nodes.item(i), index);
        message.setSecurity(shape);
        continue;
      }
      equals = nodes.item(i).getLocalName().equals(strings[8]);
      if (equals) {
        message.setAuth(Item.parse(nodes.item(i), index));
      }
    }
    // Checked after the loop; a node with only whitespace text still passes, because text nodes
    // count as children.
    if (nodes.getLength() == 0) {
      throw new XmlException(strings[11]);
    }
    return message;
  }
  
  public static final String namespace;
  
  /**
   * Unlike namespace this is not final, so it can be reassigned after initialization.
   */
  public static String endpoint;
  
  // Decodes the string table used by this class.
  static
  {
    String[] decoded = new String[13];
    int decIndex = 0;
    
    String hstr = "";
    int n = hstr.length();
    char c = '\027';
    int keyIndex = -1;
    int keyBase = 21;
    boolean secondBlock = false;
    while (true) {
      keyIndex++;
      // Each segment is c characters long; the character right after it gives the next segment's
      // length.
      String key = hstr.substring(keyIndex, keyIndex + c);
      char[] charArr = key.toCharArray();
      int b = 0;
      do
      {
        int keyPart;
        switch (b % 7)
        {
        case 0: 
          keyPart = 'E';
          break;
        
        case 1: 
          keyPart = '\006';
          break;
        
        case 2: 
          keyPart = 'y';
          break;
        
        case 3: 
          keyPart = '\004';
          break;
        
        case 4: 
          keyPart = '+';
          break;
        
        case 5: 
          keyPart = ')';
          break;
        
        default: 
          keyPart = 'j';
        }
        // The mask is keyBase XOR a seven-step cycle; for b = 0 in the first block it is 21 ^ 'E'
        // (69) = 80.
        charArr[b] ^= (char)(keyBase ^ keyPart);
        b++;
      } while (b < charArr.length);
      
      decoded[(decIndex++)] = new String(charArr).intern();
      
      if ((keyIndex += c) < n) {
        c = hstr.charAt(keyIndex);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // The second block uses keyBase 127 and a first segment length of '4' (52), and the loop
      // ends after it.
      hstr = "";
      n = hstr.length();
      c = '4';
      keyIndex = -1;
      keyBase = 127;
      secondBlock = true;
    }
    strings = decoded;
    
    namespace = strings[1];endpoint = strings[12];
  }
}
