package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XmlPlainEngine
  extends Signer
{
  private String content = "";
  
  private static final String[] strings7;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\'';
    int offset = -1;
    outer: while (true)
    {
      int seed = 50;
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
                strings7 = decoded;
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
                chunkLength = '\u0003';
                offset = -1;
                break;
              }
              seed = 21;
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
              salt = 37;
              break;
            case 1:
              salt = 13;
              break;
            case 2:
              salt = 59;
              break;
            case 3:
              salt = 71;
              break;
            case 4:
              salt = 30;
              break;
            case 5:
              salt = 112;
              break;
            default:
              salt = 127;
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
  
  public static String getLabel()
  {
    return strings7[3];
  }
  
  public XmlPlainEngine(String content)
  {
    this.content = content;
  }
  
  public byte[] encryptNode(Node xmlNode)
    throws EngineException
  {
    try
    {
      org.apache.xml.security.Init.init();
      Transform wsseEnc = new Transform((Element)this.node, "");
      
      XMLSignatureInput jwsNode = new XMLSignatureInput(xmlNode);
      jwsNode.setExcludeComments(true);
      jwsNode.setNodeSet(true);
      
      XMLSignatureInput xmlResult = wsseEnc.performTransform(jwsNode);
      byte[] encryptedBytes = xmlResult.getBytes();
      
      return encryptedBytes;
    }
    catch (Exception e)
    {
      throw new EngineException(strings7[1], e);
    }
  }
  
  public static Signer create(Node iNode)
    throws XmlException
  {
    if (iNode.getLocalName().equals(strings7[8]))
    {
      XmlPlainEngine engine = null;
      try
      {
        byte[] content = XmlSerializer.serializeNode(iNode);
        String xmlString = new String(content, StandardCharsets.UTF_8);
        
        engine = new XmlPlainEngine(xmlString);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return engine;
    }
    throw new XmlException(strings7[0]);
  }
  
  @Override
  public byte[] sign(String prefix, String encoding)
  {
    for (;;)
    {
      XmlWriter writer = new XmlWriter(prefix, encoding);
      int n = AbstractSignatureElement.getPhase();
      
      writer.writeIndented(Defaults.getPrefix() + strings7[5]);
      String str = strings7[4];
      try
      {
        String attr = Defaults.getPrefix();
        if (n == 0)
        {
          if (attr.length() > 0) {
            str = str + "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
          }
          writer.writeAttribute(str, strings7[6]);
        }
        if (n == 0) {
          attr = this.algorithmName;
        }
        if (attr != null) {
          writer.writeAttribute(strings7[2], this.algorithmName);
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
        transformer.setOutputProperty(strings7[7], strings7[9]);
        StringWriter writer2 = new StringWriter();
        transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer2));
        String output = writer2.toString();
        writer.writeRaw(output);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      writer.writeOpenTag(Defaults.getPrefix() + strings7[10]);
      
      return writer.getOutput();
    }
  }
  
  @Override
  public byte[] sign(String tagPrefix, String prefix, String encoding)
  {
    return null;
  }
  
  // Rethrows the given exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
    throws T
  {
    throw (T)throwable;
  }
}
