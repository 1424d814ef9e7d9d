package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Attachment;
import pl.com.galmelix.xml.crypto.KeyInfoElement;
import pl.com.galmelix.xml.crypto.Signature2;

public class Envelope extends XmlNodeBase
{
  public static String prefix;
  Headers headers = null;
  Security2 security = null;
  KeyInfoElement timestamp = null;
  Signature2 signature = null;
  Encryption encryption = null;
  Attachment attachment = null;
  Envelope next = null;

  private static int flag = 0;

  public KeyInfoElement getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(KeyInfoElement timestamp)
  {
    this.timestamp = timestamp;
  }

  public Headers getHeaders()
  {
    return headers;
  }

  public void setHeaders(Headers headers)
  {
    this.headers = headers;
  }

  public Signature2 getSignature()
  {
    return signature;
  }

  public void setSignature(Signature2 signature)
  {
    this.signature = signature;
  }

  public Attachment getAttachment()
  {
    return attachment;
  }

  public void setAttachment(Attachment attachment)
  {
    this.attachment = attachment;
  }

  public Envelope getNext()
  {
    return next;
  }

  public void setNext(CompactEnvelope next)
  {
    this.next = next;
  }

  public Security2 getSecurity() {
    return security;
  }

  public void setSecurity(Security2 security) {
    this.security = security;
  }

  public byte[] serialize(String indent, String nl)
  {
    XmlWriter xr = new XmlWriter(indent,nl);
    int loc_flag = Envelope.getFlag();
    xr.writePrefixed(prefix,valid);
    xr.writeRawBytes(headers.serialize(indent+"", nl));
    if(loc_flag==0) {
      if(security!=null)
      xr.writeRawBytes(security.serialize(indent+"", nl));
      xr.writeRawBytes(timestamp.serialize(indent+"", nl));
      xr.writeRawBytes(signature.serialize(indent+"", nl));
    }
    if(loc_flag==0) {
      if(encryption!=null)
        xr.writeRawBytes(encryption.serialize(indent+"", nl));
      xr.writeRawBytes(attachment.serialize(indent+"", nl));
    }
    if (loc_flag!=0 || next != null)
      xr.writeRawBytes(next.serialize(indent+"", nl));
    xr.writeOpenTag(prefix);
    if(loc_flag!=0) {
      setTable(new int[3]);
    }

    return xr.getOutput();
  }

  public static Envelope parse(Node node) throws XmlException
  {
    int loc_flag = getFlag();
    try
    {
      Envelope env = new Envelope();
      env.setNode(node);
      NodeList NL = node.getChildNodes();
      for (int count = 0; count < NL.getLength(); ++count)
      {
        String name = NL.item(count).getLocalName();
        if ( loc_flag!=0 || (name != null)) {
          if (loc_flag != 0)
          {
            if (name.equals(tags[3]))
            {
              CompactEnvelope comp = (CompactEnvelope) CompactEnvelope.parse(NL.item(count));
              env.setNext(comp);
            }
          }
          else if (NL.item(count).getLocalName().equals(tags[3]))
          {
            Headers head = Headers.parse(NL.item(count));
            env.setHeaders(head);
          }
          else if (NL.item(count).getLocalName().equals(tags[5]))
          {
            Security2 security = Security2.parse(NL.item(count));
            env.setSecurity(security);
          }
          else if (NL.item(count).getLocalName().equals(tags[0]))
          {
            KeyInfoElement t = KeyInfoElement.parse(NL.item(count));
            env.setTimestamp(t);
          }
          else if (NL.item(count).getLocalName().equals(tags[7]))
          {
            Signature2 sig = Signature2.parse(NL.item(count));
            env.setSignature(sig);
          }
          else if (NL.item(count).getLocalName().equals(Encryption.tagName))
          {
            Encryption geneg = Encryption.parse(NL.item(count));
            env.setEncryption(geneg);
          }
          else if (NL.item(count).getLocalName().equals( tags[6]))
          {
            Attachment att = Attachment.parse(NL.item(count));
            env.setAttachment(att);
          }
          else if (NL.item(count).getLocalName().equals(CompactEnvelope.tag))
          {
            CompactEnvelope comp = (CompactEnvelope) CompactEnvelope.parse(NL.item(count));
            env.setNext(comp);
          }
        }
        if (loc_flag != 0)
          break;
      }
      return env;
    }
    catch(Exception e)
    {
      throw new XmlException(tags[4]+prefix+tags[1]);
    }
  }

  public Encryption getEncryption() {
    return encryption;
  }

  public void setEncryption(Encryption encryption) {
    this.encryption = encryption;
  }
  private static final String[] tags;

  // decodes the obfuscated string constants
  static {
    String[] decoded = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0006';
    setFlag(0);
    int pos = -1;
    boolean secondPart = false;
    int key = 26;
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
            mask = 21;
            break;
          case 1:
            mask = 27;
            break;
          case 2:
            mask = 69;
            break;
          case 3:
            mask = 64;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 13;
            break;
          default:
            mask = 88;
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
        chunkLength = '\u0012';
        pos = -1;
        secondPart = true;
        key = 23;
      }
    }
    tags = decoded;
    prefix = tags[2];
  }

public static void setFlag(int flag) {
  Envelope.flag = flag;
}

public static int getFlag() {
  return flag;
}

    public static int checkFlag() {
        return (Envelope.getFlag()==0)?19:0;
    }
}
