package pl.com.galmelix.xml.signature;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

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

public class XmlSealer extends Signer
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
    char segmentLength = '"';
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
            mask = 98;
            break;
          case 1:
            mask = 50;
            break;
          case 2:
            mask = 10;
            break;
          case 3:
            mask = 12;
            break;
          case 4:
            mask = 26;
            break;
          case 5:
            mask = 32;
            break;
          default:
            mask = 55;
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
        segmentLength = '\u0003';
        position = -1;
        key = 35;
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
  
  public XmlSealer(String xmlData)
  {
    this.xmlData = xmlData;
    XPath xPath = XPathFactory.newInstance().newXPath();
    xPath.setNamespaceContext(new PrefixNamespaceContext());
  }
  
  @Override
  public byte[] sign(String optional0, String optional1) {
		XmlWriter out = new XmlWriter(optional0, optional1);
		
		int code = AbstractEnvelopeSealer.getDefaultCode();
		
		out.writeIndented(Defaults.getDefault() + strings[2]);
		String attributeName = strings[1];
		String checkedValue = Defaults.getDefault();
		if (code != 0)
		{
			if (checkedValue.length() > 0)
			{
				attributeName = attributeName + Defaults.getDefault().substring(0, Defaults.getDefault().length() - 1);
			}
			out.writeAttribute(attributeName, strings[6]);
			checkedValue = algorithmName;
		}
		
		if (checkedValue != null)
		{
			out.writeAttribute(strings[5], algorithmName);
		}

		
		out.writeBlankLine(true);
		try
		{
			Document doc = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder().parse(new ByteArrayInputStream(this.xmlData.getBytes()));
			
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(strings[3], strings[10]);
			StringWriter writer = new StringWriter();
			serializer.transform(new DOMSource(doc.getFirstChild()), new StreamResult(writer));
			
			out.writeRaw(writer.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		out.writeOpenTag(Defaults.getDefault() + strings[7]);
		return out.getOutput();
	}
  
  @Override
  public byte[] sign(String optional0, String optional1, String algorithm)
  {
    return null;
  }
  
  public Node transformNode(Node filteredNode) throws EngineException
  {
    try
    {
      org.apache.xml.security.Init.init();
      Transform data = new Transform((Element)node, "");
      XMLSignatureInput cont = new XMLSignatureInput(filteredNode);
      
      return data.performTransform(cont).getSubNode();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EngineException(strings[9], e);
    }
  }
  
  public byte[] serializeNode(Node filteredNode) throws EngineException
  {
    try
    {
      org.apache.xml.security.Init.init();
      Transform data = new Transform((Element)node, "");
      XMLSignatureInput cont = new XMLSignatureInput(filteredNode);
      
      return data.performTransform(cont).getBytes();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EngineException(strings[8], e);
    }
  }
  
  public static Signer createFromNode(Node sealerNode) throws XmlEngineException {
		if (sealerNode.getLocalName().equals(strings[11]))
		{
			XmlSealer s = null;
			try
			{
				String xmlData = new String(XmlSerializer.serializeNode(sealerNode), strings[4]);
				s = new XmlSealer(xmlData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return s;
		}
		else
		{
			throw new XmlEngineException(strings[0]);
		}
	}
}
