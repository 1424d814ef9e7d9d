/*
 * Holds a named node with a credentials header, a canonicalization body and a group footer, and
 * writes them as XML bytes through an XmlWriter. The class-wide children table, set once when the
 * class loads, decides in serializeElement whether the name attribute, header and body are written
 * and whether the footer follows the inherited element content.
 */
package pl.com.galmelix.xml.auth;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.element.FeatureFlags;
import pl.com.galmelix.xml.element.Group;

public abstract class AbstractNode
  extends FeatureFlags
{
  private String name = null;
  private Credentials header = null;
  private Group footer = null;
  private CanonicalizationMethod body = null;
  /**
   * Shared by every instance; serializeElement tests only whether it is null, never what it holds.
   */
  private static XmlBase[] children;
  private static final String[] strings;

  // decodes the string table
  static
  {
    // Each pass reads one chunk whose length is the char before it (the first is fixed at 5), XORs
    // every char with 87 combined with a mask that repeats every seven positions, and interns the
    // result; the loop stops once the position passes the end of the encoded text.
    String[] arrayOfString = new String[2];
    XmlBase[] arrayOfXmlBase = new XmlBase[1];
    int count = 0;
    // Setting a one-element array here means serializeElement sees a non-null table unless
    // setChildren is later given null.
    setChildren(arrayOfXmlBase);
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\005';
    int pos = -1;
    while (true)
    {
      pos++;
      char[] arrayOfChar = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 65;
          break;
        case 1:
          mask = 33;
          break;
        case 2:
          mask = 49;
          break;
        case 3:
          mask = 11;
          break;
        case 4:
          mask = 4;
          break;
        case 5:
          mask = 4;
          break;
        default:
          mask = 11;
          break;
        }
        arrayOfChar[index] = ((char)(arrayOfChar[index] ^ (87 ^ mask)));
        index++;
      } while (index < arrayOfChar.length);
      arrayOfString[count++] = new String(arrayOfChar).intern();
      if ((pos += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      break;
    }
    strings = arrayOfString;
  }
  
  public CanonicalizationMethod getBody()
  {
    return body;
  }
  
  public void setBody(CanonicalizationMethod method)
  {
    body = method;
  }
  
  public Credentials getHeader()
  {
    return header;
  }
  
  public void setHeader(Credentials credentials)
  {
    header = credentials;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String value)
  {
    name = value;
  }
  
  public Group getFooter()
  {
    return footer;
  }
  
  public void setFooter(Group group)
  {
    footer = group;
  }
  
  /**
   * Writes the opening from prefix and tag, then the optional parts, then closes with the same
   * prefix and tag; header and body get the same prefix, indent and encoding, so their bytes
   * follow this element's layout.
   */
  public byte[] serializeElement(String prefix, String tag, String indent, String encoding)
  {
    XmlBase[] table = getChildren();
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndented(prefix + tag);
    if (table != null)
    {
      if (name != null) {
        writer.writeAttribute(strings[1], name);
      }
      // The blank-line flag is true whenever the table is set, whether or not a name attribute was
      // written.
      writer.writeBlankLine(true);
    }
    if (table != null)
    {
      if (header != null) {
        writer.writeRawBytes(header.encode(prefix, indent + "", encoding));
      }
    }
    if (table != null)
    {
      if (body != null) {
        writer.writeRawBytes(body.render(prefix, indent + "", encoding));
      }
    }
    // the inherited content replaces the footer while the children table is set
    if (element != null)
    {
      writer.writeRawBytes(element.render(prefix, indent + "", encoding));
      // With both the inherited element and the table present, the footer is left out.
      if (table == null) {
        writer.writeRawBytes(footer.serialize(indent + "", encoding));
      }
    }
    else
    {
      writer.writeRawBytes(footer.serialize(indent + "", encoding));
    }
    writer.writeOpenTag(prefix + tag);
    return writer.getOutput();
  }
  
  /**
   * Replaces the table for all instances at once; null turns off the name, header and body output
   * of every later serializeElement call.
   */
  public static void setChildren(XmlBase[] table)
  {
    children = table;
  }
  
  public static XmlBase[] getChildren()
  {
    return children;
  }
}
