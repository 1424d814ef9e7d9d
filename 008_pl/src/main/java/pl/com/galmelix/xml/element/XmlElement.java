package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

// its base was 008's Request (URI, AttributeElement, DualElement), whose name 011's built Request holds: those
// three members stand here, under the names this class calls them
public class XmlElement
  extends XmlBase
{
  private URI uri = null;
  private AttributeElement header = null;
  private DualElement footer = null;

  public void setUri(URI uri)
  {
    this.uri = uri;
  }

  public void setAttributeElement(AttributeElement header)
  {
    this.header = header;
  }

  public void setDualElement(DualElement footer)
  {
    this.footer = footer;
  }

  public static final String closeMarker;
  private static final String[] strings;

  // decodes the string table, stored in two sections with their own keys
  static
  {
    String[] arrayOfString = new String[6];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\004';
    int key = 8;
    boolean lastSection = false;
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
          mask = 6;
          break;
        case 1:
          mask = 57;
          break;
        case 2:
          mask = 61;
          break;
        case 3:
          mask = 77;
          break;
        case 4:
          mask = 48;
          break;
        case 5:
          mask = 124;
          break;
        default:
          mask = 80;
          break;
        }
        arrayOfChar[index] = ((char)(arrayOfChar[index] ^ (key ^ mask)));
        index++;
      } while (index < arrayOfChar.length);
      arrayOfString[count++] = new String(arrayOfChar).intern();
      if ((pos += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastSection) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\004';
      pos = -1;
      key = 44;
      lastSection = true;
    }
    strings = arrayOfString;
    closeMarker = strings[4];
  }

  public byte[] serialize(String paramString1, String paramString2, String paramString3)
  {
    boolean bool = Flags.isEnabled();
    XmlWriter localXmlWriter = new XmlWriter(paramString2, paramString3);
    localXmlWriter.writeIndented(paramString1 + strings[0]);
    if (bool)
    {
      if (uri != null) {
        localXmlWriter.writeAttribute(strings[1], uri.toASCIIString());
      }
      localXmlWriter.writeBlankLine(dirty);
      localXmlWriter.writeRawBytes(header.serialize(paramString1, paramString2 + "", paramString3));
      localXmlWriter.writeRawBytes(footer.serialize(paramString1, paramString2 + "", paramString3));
      localXmlWriter.writeOpenTag(paramString1 + strings[4]);
    }
    return localXmlWriter.getOutput();
  }

  public static XmlElement parse(Node paramNode, int paramInt)
    throws XmlException
  {
    boolean bool = Flags.isEnabled();
    try
    {
      XmlElement localXmlElement = new XmlElement();
      localXmlElement.setNode(paramNode);
      localXmlElement.setIndex(paramInt);
      NamedNodeMap localNamedNodeMap = paramNode.getAttributes();
      Node localNode = localNamedNodeMap.getNamedItem(strings[2]);
      if (bool)
      {
        if (localNode != null) {
          try
          {
            localXmlElement.setUri(new URI(localNamedNodeMap.getNamedItem(strings[1]).getNodeValue()));
          }
          catch (URISyntaxException localURISyntaxException)
          {
            throw unwrap(localURISyntaxException);
          }
        }
        localNode = paramNode;
      }
      NodeList localNodeList = localNode.getChildNodes();
      int i = 0;
      do
      {
        if (i >= localNodeList.getLength()) {
          return localXmlElement;
        }
        String str = localNodeList.item(i).getLocalName();
        if ((!bool) || (str != null))
        {
          boolean matches = str.equals(strings[5]);
          if (bool)
          {
            if (matches) {
              localXmlElement.setAttributeElement(AttributeElement.parse(localNodeList.item(i), paramInt));
            } else if (localNodeList.item(i).getLocalName().equals(strings[3])) {
              localXmlElement.setDualElement(DualElement.parse(localNodeList.item(i), paramInt));
            }
          }
          else if (matches)
          {
            localXmlElement.setDualElement(DualElement.parse(localNodeList.item(i), paramInt));
          }
        }
        i++;
      } while (bool);
      return localXmlElement;
    }
    catch (URISyntaxException localURISyntaxException)
    {
      throw new XmlException(localURISyntaxException.getMessage(), localURISyntaxException);
    }
  }
  
  private static URISyntaxException unwrap(URISyntaxException paramURISyntaxException)
  {
    return paramURISyntaxException;
  }
}
