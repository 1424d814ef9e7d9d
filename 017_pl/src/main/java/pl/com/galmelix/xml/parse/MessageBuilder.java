/*
 * Holds up to four optional parts of one XML element, typed SystemTime, UserTime, SigningTime and
 * TimeStampTime. Each part is kept both in a named field and in the elements array in document
 * order. parse walks the node's children and decodes each one whose local name matches one of four
 * constants into its part type, recording it in both places. encode writes rootTag, then each
 * non-null elements entry in order through its encodeXML, then rootTag again through writeOpenTag.
 * The setters touch only the fields, so elements, filled by parse, is what encode writes.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.UserTime;
import pl.com.galmelix.xml.element2.SignerBase;

public class MessageBuilder extends XmlNodeHolder
{
  public static final String rootTag;
  private SystemTime headerPart = null;
  private UserTime bodyPart = null;
  private SigningTime signPart = null;
  private TimeStampTime footerPart = null;
  /**
   * parse fills this from index 0 in the order children appear; it assumes at most four recognised
   * children, because a fifth index is out of bounds.
   */
  private Object[] elements = new Object[4];
  /**
   * Local names that parse matches: 4 maps to SigningTime, 1 to TimeStampTime, 0 to UserTime and 3
   * to SystemTime; 2 is the error message for an element with no children.
   */
  private static final String[] strings;

  /**
   * Returns the array itself, so changes made through it change what encode emits.
   */
  public Object[] getElements()
  {
    return this.elements;
  }

  public SigningTime getSignPart()
  {
    return this.signPart;
  }

  /**
   * Like the other setters, this sets only the field and leaves elements, which encode reads,
   * unchanged.
   */
  public void setSignPart(SigningTime signPart)
  {
    this.signPart = signPart;
  }

  public SystemTime getHeaderPart()
  {
    return this.headerPart;
  }

  public void setHeaderPart(SystemTime headerPart)
  {
    this.headerPart = headerPart;
  }

  public TimeStampTime getFooterPart()
  {
    return this.footerPart;
  }

  public void setFooterPart(TimeStampTime footerPart)
  {
    this.footerPart = footerPart;
  }

  public UserTime getBodyPart()
  {
    return this.bodyPart;
  }

  public void setBodyPart(UserTime bodyPart)
  {
    this.bodyPart = bodyPart;
  }

  public byte[] encode(String prefix, String namespaceUri)
  {
    boolean skip = SignerBase.getSessionKey() != null;
    XmlWriter writer = new XmlWriter(prefix, namespaceUri);
    writer.writePrefixed(rootTag, this.active);
    for (int i = 0; ; i++)
    {
      if (i >= this.elements.length)
        break;
      if (this.elements[i] != null)
      {
        // Dispatch compares exact class names, so an instance of a subclass of any part type
        // matches no branch and is not written.
        if (this.elements[i].getClass().getName().equals(SystemTime.class.getName()))
          writer.writeRawBytes(((SystemTime)this.elements[i]).encodeXML(prefix, namespaceUri));
        else if (this.elements[i].getClass().getName().equals(UserTime.class.getName()))
          writer.writeRawBytes(((UserTime)this.elements[i]).encodeXML(prefix, namespaceUri));
        else if (this.elements[i].getClass().getName().equals(SigningTime.class.getName()))
          writer.writeRawBytes(((SigningTime)this.elements[i]).encodeXML(prefix, namespaceUri));
        else if (this.elements[i].getClass().getName().equals(TimeStampTime.class.getName()))
          writer.writeRawBytes(((TimeStampTime)this.elements[i]).encodeXML(prefix, namespaceUri));
      }
      // With a session key set, the loop ends after slot 0, so at most the first part is written.
      if (skip)
        break;
    }
    writer.writeOpenTag(rootTag);
    return writer.getOutput();
  }

  public static MessageBuilder parse(Node node)
    throws Exception
  {
    boolean skip = SignerBase.getSessionKey() != null;
    MessageBuilder builder = new MessageBuilder();
    builder.setNode(node);
    NodeList children = node.getChildNodes();
    // i counts stored parts and is the next free slot in elements, while j walks every child node.
    int i = 0;
    for (int j = 0; ; j++)
    {
      if (j >= children.getLength())
        break;
      if (skip)
        break;
      String localName = children.item(j).getLocalName();
      // Nodes whose local name is null are passed over without taking a slot.
      if (localName == null)
        continue;
      if (localName.equals(strings[4]))
      {
        // A repeated child of the same name overwrites the field but still takes a new slot, so
        // elements can hold both copies.
        SigningTime footerNode = SigningTime.decode(children.item(j));
        builder.setSignPart(footerNode);
        builder.elements[i] = footerNode;
        i++;
      }
      else if (localName.equals(strings[1]))
      {
        TimeStampTime conditionNode = TimeStampTime.decode(children.item(j));
        builder.setFooterPart(conditionNode);
        builder.elements[i] = conditionNode;
        i++;
      }
      else if (localName.equals(strings[0]))
      {
        UserTime bodyPart = UserTime.decode(children.item(j));
        builder.setBodyPart(bodyPart);
        builder.elements[i] = bodyPart;
        i++;
      }
      else if (localName.equals(strings[3]))
      {
        SystemTime headerPart = SystemTime.decode(children.item(j));
        builder.setHeaderPart(headerPart);
        builder.elements[i] = headerPart;
        i++;
      }
    }
    // Only an empty child list is rejected. A node whose children are all unrecognised, for
    // example whitespace text only, still yields a builder with every part null, and this check
    // runs even when a session key stopped the scan.
    if (children.getLength() == 0)
      throw new Exception(strings[2]);
    return builder;
  }

  // Reverses the XOR masking of the class's string constants
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int i = 0;
    do
    {
      int mask;
      switch (i % 5)
      {
      case 0:
        mask = 26;
        break;
      case 1:
        mask = 57;
        break;
      case 2:
        mask = 81;
        break;
      case 3:
        mask = 114;
        break;
      default:
        mask = 85;
      }
      chars[i] = (char)(chars[i] ^ mask);
      i++;
    }
    while (i < chars.length);
    return new String(chars).intern();
  }

  static
  {
    rootTag = decode("");
    String[] decoded = new String[5];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    strings = decoded;
  }
}
