package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Certificate extends AbstractCertificateType
{
  public Certificate()
  {
  }

  public byte[] encodeXML(String namespace,String prefix)
  {
    return encodeXML(strings9[9],namespace,prefix);
  }

  public static Certificate decode(Node node)throws XmlException
  {
    Certificate certificate=new Certificate();
    int flag=DataObject.getFlag();
    certificate.setNode(node);
    NamedNodeMap attributes=node.getAttributes();
    Node n=attributes.getNamedItem(strings9[1]);
    // a non-zero flag skips the type attribute and reads children of the attribute node
    Node source;
    if(flag!=0)
      source=n;
    else
    {
      if(n!=null)
        certificate.setCertificateType(
            attributes.getNamedItem(strings9[2]).getNodeValue());
      source=node;
    }
    NodeList nodes=source.getChildNodes();
    int i=0;
    while(i<nodes.getLength()&&flag==0)
    {
      String localName=nodes.item(i).getLocalName();
      if(localName!=null)
      {
        try
        {
          localName=nodes.item(i).getLocalName();
          if(localName.equals(strings9[11]))
          {
            Subject subject=Subject.decode(nodes.item(i));
            certificate.setSubject(subject);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[3]))
          {
            Issuer issuer=Issuer.decode(nodes.item(i));
            certificate.setIssuer(issuer);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[0]))
          {
            Serial serial=Serial.decode(nodes.item(i));
            certificate.setSerial(serial);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[10]))
          {
            KeyUsage keyUsage=KeyUsage.decode(nodes.item(i));
            certificate.setKeyUsage(keyUsage);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[5]))
          {
            ValidFrom validFrom=ValidFrom.decode(nodes.item(i));
            certificate.setValidFrom(validFrom);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[4]))
          {
            ValidTo validTo=ValidTo.decode(nodes.item(i));
            certificate.setValidTo(validTo);
          }
          else if(nodes.item(i).getLocalName().equals(strings9[6]))
          {
            Base64Binary base64Binary=Base64Binary.decode(nodes.item(i));
            certificate.setBase64Binary(base64Binary);
          }
        }
        catch(pl.com.galmelix.xml.XmlException cause)
        {
          throw rethrow(cause);
        }
      }
      i++;
    }
    try
    {
      if(nodes.getLength()!=0)
        return certificate;
      throw new XmlException(strings9[7]);
    }
    catch(pl.com.galmelix.xml.XmlException cause)
    {
      throw rethrow(cause);
    }
  }

  private static pl.com.galmelix.xml.XmlException rethrow(
      pl.com.galmelix.xml.XmlException exception)
  {
    return exception;
  }

  public static final String elementName;

  private static final String[] strings9;

  // Decodes the packed string table in two parts, each with its own seed;
  // each chunk is prefixed by its length.
  static
  {
    String[] decoded=new String[12];
    int count=0;
    String packed="";
    int packedLength="".length();
    char chunkLength='\u0006';
    int pos=-1;
    int seed=80;
    boolean secondPart=false;
    while(true)
    {
      pos++;
      char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
      int k=0;
      do
      {
        int key;
        switch(k%7)
        {
          case 0:
            key=106;
            break;
          case 1:
            key=77;
            break;
          case 2:
            key=4;
            break;
          case 3:
            key=30;
            break;
          case 4:
            key=17;
            break;
          case 5:
            key=93;
            break;
          default:
            key=88;
            break;
        }
        chars[k]=(char)(chars[k]^(seed^key));
        k++;
      }
      while(k<chars.length);
      decoded[count++]=new String(chars).intern();
      if((pos+=chunkLength)<packedLength)
      {
        chunkLength=packed.charAt(pos);
        continue;
      }
      if(secondPart)
      {
        strings9=decoded;
        elementName=strings9[8];
        break;
      }
      packed="";
      packedLength="".length();
      chunkLength='\b';
      pos=-1;
      seed=56;
      secondPart=true;
    }
  }
}
