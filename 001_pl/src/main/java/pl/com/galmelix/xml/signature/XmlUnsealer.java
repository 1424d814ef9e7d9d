package pl.com.galmelix.xml.signature;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XmlUnsealer
  extends Signer
{
  private String xmlData = "";
  private static final String[] strings;

  // Decodes the class's string table
  static
  {
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\t';
    int position = -1;
    int key = 76;
    boolean lastPart = false;
    while (true)
    {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 103;
            break;
          case 1:
            mask = 103;
            break;
          case 2:
            mask = 10;
            break;
          case 3:
            mask = 95;
            break;
          case 4:
            mask = 120;
            break;
          case 5:
            mask = 100;
            break;
          default:
            mask = 117;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < dataLength)
      {
        segmentLength = data.charAt(position);
      }
      else if (!lastPart)
      {
        data = "";
        dataLength = data.length();
        segmentLength = '\u0005';
        position = -1;
        key = 50;
        lastPart = true;
      }
      else
      {
        break;
      }
    }
    strings = decoded;
  }
  
  public String getXmlData()
  {
    return this.xmlData;
  }
  
  public static String getNamespace()
  {
    return strings[3];
  }
  
  public XmlUnsealer(String xmlData)
  {
    this.xmlData = xmlData;
  }
  
  public byte[] serializeNode(Node filteredNode)
    throws EngineException
  {
    try
    {
      org.apache.xml.security.Init.init();
      Transform data = new Transform((Element)node, "");
      XMLSignatureInput cont = new XMLSignatureInput(filteredNode);
      
      cont.setExcludeComments(true);
      cont.setNodeSet(true);
      
      return data.performTransform(cont).getBytes();
    }
    catch (Exception e)
    {
      throw new EngineException(strings[4], e);
    }
  }
  
  public static Signer fromNode(Node sealerNode)
    throws XmlEngineException
  {
	if (sealerNode.getLocalName().equals(strings[6]))
	    {
	      XmlUnsealer u = null;
	      try
	      {
	        String xmlData = new String(XmlSerializer.serializeNode(sealerNode), strings[1]);
	        
	        u = new XmlUnsealer(xmlData);
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();;
	      }
	      return u;
	    }
	    else
	    {
	      throw new XmlEngineException(strings[7]);
	    }
  }
  
  @Override
  public byte[] sign(String optional0, String optional1)
  {
	  
	  XmlWriter out = new XmlWriter(optional0, optional1);

	  int mode = AbstractEnvelopeSealer.getMode();
	  
		out.writeIndented(Defaults.getDefault() + strings[0]);
		
		String attributeName = strings[10];
		String checkedValue = Defaults.getDefault();
		if (mode == 0)
		{
			if (checkedValue.length() > 0)
			{
				attributeName = attributeName + Defaults.getDefault().substring(0, Defaults.getDefault().length() - 1);
			}
			out.writeAttribute(attributeName, strings[2]);
			checkedValue = algorithmName;
		}
		
		if (checkedValue != null)
		{
			out.writeAttribute(strings[11], algorithmName);
		}
		
		out.writeBlankLine(true);
		
		
		try
		{
			Document doc = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder().parse(new ByteArrayInputStream(this.xmlData.getBytes()));
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(strings[8], strings[5]);
			StringWriter writer = new StringWriter();
			serializer.transform(new DOMSource(doc.getFirstChild()), new StreamResult(writer));
			out.writeRaw(writer.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	out.writeOpenTag(Defaults.getDefault() + strings[9]);
		return out.getOutput();
	}
  
  @Override
  public byte[] sign(String optional0, String optional1, String optional2)
  {
    return null;
  }
  

}
