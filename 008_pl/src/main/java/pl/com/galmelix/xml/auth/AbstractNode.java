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
  private static XmlBase[] children;
  private static final String[] strings;

  // decodes the string table
  static
  {
    String[] arrayOfString = new String[2];
    XmlBase[] arrayOfXmlBase = new XmlBase[1];
    int count = 0;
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
  
  public void setBody(CanonicalizationMethod paramCanonicalizationMethod)
  {
    body = paramCanonicalizationMethod;
  }
  
  public Credentials getHeader()
  {
    return header;
  }
  
  public void setHeader(Credentials paramCredentials)
  {
    header = paramCredentials;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String paramString)
  {
    name = paramString;
  }
  
  public Group getFooter()
  {
    return footer;
  }
  
  public void setFooter(Group paramGroup)
  {
    footer = paramGroup;
  }
  
  public byte[] serializeElement(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    XmlBase[] arrayOfXmlBase = getChildren();
    XmlWriter localXmlWriter = new XmlWriter(paramString3, paramString4);
    localXmlWriter.writeIndented(paramString1 + paramString2);
    if (arrayOfXmlBase != null)
    {
      if (name != null) {
        localXmlWriter.writeAttribute(strings[1], name);
      }
      localXmlWriter.writeBlankLine(true);
    }
    if (arrayOfXmlBase != null)
    {
      if (header != null) {
        localXmlWriter.writeRawBytes(header.encode(paramString1, paramString3 + "", paramString4));
      }
    }
    if (arrayOfXmlBase != null)
    {
      if (body != null) {
        localXmlWriter.writeRawBytes(body.render(paramString1, paramString3 + "", paramString4));
      }
    }
    // the inherited content replaces the footer while the children table is set
    if (element != null)
    {
      localXmlWriter.writeRawBytes(element.render(paramString1, paramString3 + "", paramString4));
      if (arrayOfXmlBase == null) {
        localXmlWriter.writeRawBytes(footer.serialize(paramString3 + "", paramString4));
      }
    }
    else
    {
      localXmlWriter.writeRawBytes(footer.serialize(paramString3 + "", paramString4));
    }
    localXmlWriter.writeOpenTag(paramString1 + paramString2);
    return localXmlWriter.getOutput();
  }
  
  public static void setChildren(XmlBase[] paramArrayOfXmlBase)
  {
    children = paramArrayOfXmlBase;
  }
  
  public static XmlBase[] getChildren()
  {
    return children;
  }
}
