package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XmlTransformEngine
  extends Signer
{
  private String content = "";
  private static final String[] strings6;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int offset = -1;
    outer: while (true)
    {
      int seed = 23;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] buffer = chunk.toCharArray();
        int limit = buffer.length;
        int position = 0;
        int xorKey = seed;
        int state;
        if (limit <= 1) {
          state = 0;
        } else {
          state = 1;
        }
        while (true)
        {
          if (state != 0)
          {
            if (limit <= position)
            {
              String value = new String(buffer).intern();
              switch (stage)
              {
              case 0:
                decoded[count++] = value;
                if ((offset += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(offset);
                  break;
                }
                strings6 = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((offset += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(offset);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\t';
                offset = -1;
                break;
              }
              seed = 105;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            state = 0;
            continue;
          }
          int mixKey = xorKey;
          char[] target = buffer;
          int targetIndex = position;
          while (true)
          {
            char original = target[targetIndex];
            int salt;
            switch (position % 7)
            {
            case 0:
              salt = 28;
              break;
            case 1:
              salt = 63;
              break;
            case 2:
              salt = 84;
              break;
            case 3:
              salt = 107;
              break;
            case 4:
              salt = 72;
              break;
            case 5:
              salt = 118;
              break;
            default:
              salt = 38;
              break;
            }
            target[targetIndex] = (char)(original ^ (mixKey ^ salt));
            position++;
            if (xorKey != 0)
            {
              state = 1;
              break;
            }
            mixKey = xorKey;
            target = buffer;
            targetIndex = xorKey;
          }
        }
      }
    }
  }
  
  public String getContent()
  {
    return this.content;
  }
  
  public XmlTransformEngine(String content)
  {
    this.content = content;
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new PrefixNamespaceContext());
  }
  
  @Override
  public byte[] sign(String prefix, String encoding)
  {
    for (;;)
    {
      XmlWriter writer = new XmlWriter(prefix, encoding);
      int n = AbstractSignatureElement.getPhase();
      
      writer.writeIndented(Defaults.getPrefix() + strings6[8]);
      String attr = strings6[0];
      try
      {
        String s3 = Defaults.getPrefix();
        if (n == 0)
        {
          if (s3.length() > 0) {
            attr = attr + "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
          }
          writer.writeAttribute(attr, strings6[2]);
        }
        if (n == 0) {
          s3 = this.algorithmName;
        }
        if (s3 != null) {
          writer.writeAttribute(strings6[9], this.algorithmName);
        }
        writer.writeXmlDeclaration(true);
      }
      catch (Exception ex)
      {
        throw rethrow(ex);
      }
      try
      {
        DocumentBuilderFactory factory = XmlUtils.getIgnoreWhitespaceFactory();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(this.content
          .getBytes()));
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(strings6[5], strings6[6]);
        StringWriter writer2 = new StringWriter();
        transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer2));
        String output = writer2.toString();
        writer.writeRaw(output);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      writer.writeOpenTag(Defaults.getPrefix() + strings6[3]);
      
      return writer.getOutput();
    }
  }
  
  @Override
  public byte[] sign(String tagPrefix, String prefix, String encoding)
  {
    return null;
  }
  
  public Node decode(Node xmlNode)
    throws EngineException
  {
    try
    {
      byte[] encoded = encrypt(xmlNode);
      
      XMLDecoder decoder = new XMLDecoder();
      org.w3c.dom.Document decoded = decoder.decode(encoded);
      
      Node rawValue = XmlUtils.getRootElement(decoded);
      
      return rawValue;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EngineException(strings6[7], e);
    }
  }
  
  public byte[] encrypt(Node xmlNode)
    throws EngineException
  {
    try
    {
      XMLSignatureInput nodeInfo = encryptNode(xmlNode);
      byte[] encoded = nodeInfo.getBytes();
      
      return encoded;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EngineException(strings6[1], e);
    }
  }
  
  private XMLSignatureInput encryptNode(Node xmlNode)
    throws XMLSecurityException, IOException
  {
    org.apache.xml.security.Init.init();
    Transform encoder = new Transform((Element)this.node, "");
    
    XMLSignatureInput node = new XMLSignatureInput(xmlNode);
    
    node = encoder.performTransform(node);
    
    return node;
  }
  
  public static Signer create(Node iNode)
    throws XmlException
  {
    if (iNode.getLocalName().equals(strings6[10]))
    {
      XmlTransformEngine engine = null;
      try
      {
        byte[] content = XmlSerializer.serializeNode(iNode);
        String xmlString = new String(content, StandardCharsets.UTF_8);
        
        engine = new XmlTransformEngine(xmlString);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return engine;
    }
    throw new XmlException(strings6[4]);
  }
  
  // Rethrows the given exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
    throws T
  {
    throw (T)throwable;
  }
}
