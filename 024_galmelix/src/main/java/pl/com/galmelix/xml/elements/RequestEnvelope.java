package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;

public class RequestEnvelope extends XmlNodeBase
{
  public static String prefix;
  private URI uri = null;
  
  
  private GMTTime body = null;
  private TimeStampingCertificate extras = null;
  
  

/**
 * Getter for property 'body'.
 *
 * @return Value for property 'body'.
 */
public GMTTime getBody()
{
    return body;
}



/**
 * Setter for property 'body'.
 *
 * @param cba Value to set for property 'body'.
 */
public void setBody(GMTTime cba)
{
    this.body = cba;
}



/**
 * Getter for property 'extras'.
 *
 * @return Value for property 'extras'.
 */
public TimeStampingCertificate getExtras()
{
    return extras;
}



/**
 * Setter for property 'extras'.
 *
 * @param extras Value to set for property 'extras'.
 */
public void setExtras(TimeStampingCertificate extras)
{
    this.extras = extras;
}



/**
 * Getter for property 'uri'.
 *
 * @return Value for property 'uri'.
 */
public URI getUri()
{
    return uri;
}



/**
 * Setter for property 'uri'.
 *
 * @param uri Value to set for property 'uri'.
 */
public void setUri(URI uri)
{
    this.uri = uri;
}



public byte[] serialize(String indent, String nl)
{
  XmlWriter xr = new XmlWriter(indent,nl);
  xr.writeIndented(prefix);
  if(Envelope.checkFlag()!=0)
  {
    if (uri != null)
      xr.writeAttribute(strings[2], uri.toASCIIString());
    xr.writeBlankLine(valid);
    xr.writeRawBytes(body.encodeXML(indent+"", nl));
    xr.writeRawBytes(extras.encodeXML(indent+"", nl));
    xr.writeOpenTag(prefix);
  }
  return xr.getOutput();
}



public static RequestEnvelope parse(Node node) throws XmlException
{
  int loc_flag = Envelope.getFlag();
  try
  {
    RequestEnvelope env = new RequestEnvelope();
    env.setNode(node);
    NamedNodeMap nnp = node.getAttributes();
    Node nn = nnp.getNamedItem(strings[5]);
    Node parent = nn;

    if(loc_flag== 0) {
      if (nn != null) {
        String sa = nnp.getNamedItem(strings[5]).getNodeValue();
        env.setUri( new URI(sa));
      }
      parent = node;
    }

    NodeList NL = parent.getChildNodes();
    for (int count = 0; count < NL.getLength(); ++count)
    {
      String name = NL.item(count).getLocalName();
      if ( loc_flag!= 0 || (name != null)) {
        if (loc_flag != 0)
        {
          if (name.equals(strings[4]))
          {
            TimeStampingCertificate ex = TimeStampingCertificate.decode(NL.item(count));
            env.setExtras(ex);
          }
        }

        else if (NL.item(count).getLocalName().equals(strings[4]))
        {
          GMTTime cba = GMTTime.decode(NL.item(count));
          env.setBody(cba);
        }

        else if (NL.item(count).getLocalName().equals(TimeStampingCertificate.TAG_NAME))
        {
          TimeStampingCertificate ex = TimeStampingCertificate.decode(NL.item(count));
          env.setExtras(ex);
        }
      }
      if (loc_flag != 0)
        break;
    }
    return env;
  }
  catch(Exception e)
  {
    throw new XmlException(strings[0]+prefix+strings[3]);
  }
}
  private static final String[] strings;

  // decodes the obfuscated string constants
  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0018';
    int pos = -1;
    boolean secondPart = false;
    int key = 122;
    while (true)
    {
      char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
      int n = 0;
      do
      {
        int mask;
        switch (n % 7)
        {
          case 0:
            mask = 38;
            break;
          case 1:
            mask = 54;
            break;
          case 2:
            mask = 1;
            break;
          case 3:
            mask = 127;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 97;
            break;
          default:
            mask = 37;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
      }
      else if (secondPart)
      {
        break;
      }
      else
      {
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0007';
        pos = -1;
        secondPart = true;
        key = 40;
      }
    }
    strings = decoded;
    prefix = strings[1];
  }
}
