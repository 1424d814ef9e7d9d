package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

  public class XmlElementSealer extends AbstractEnvelopeSealer
  {
    public static final String elementName;
    private static final String[] strings;

    // Decodes the class's string table
    static
    {
      String[] decoded = new String[3];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char segmentLength = '\u000b';
      int position = -1;
      int key = 44;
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
              mask = 13;
              break;
            case 1:
              mask = 97;
              break;
            case 2:
              mask = 39;
              break;
            case 3:
              mask = 4;
              break;
            case 4:
              mask = 34;
              break;
            case 5:
              mask = 5;
              break;
            default:
              mask = 59;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
        while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        position += segmentLength;
        if (position >= dataLength)
        {
          break;
        }
        segmentLength = data.charAt(position);
      }
      strings = decoded;
      elementName = strings[1];
    }
    
    public byte[] sealPart(String optional0, String optional1)
    {
      return super.buildEnvelope(Defaults.getDefault() + elementName, optional0, optional1);
    }
    
    @Override
    public byte[] buildEnvelope(String optional0, String optional1, String optional2)
    {
      return super.buildEnvelope(optional0 + strings[0], optional1, optional2);
    }
    
    public static XmlElementSealer parseElement(Node subNode)
      throws XmlEngineException
    {
    	int mode = AbstractEnvelopeSealer.getMode();
    	   if (subNode.getLocalName().equals(strings[1]))
  	    {
  	      XmlElementSealer element = new XmlElementSealer();
  	      element.setNode(subNode);
  	      
  	      Node textNode = subNode.getChildNodes().item(0);
  	      String value = "";
  		try
  	        {
  	  	    if (mode != 0)
  	  	    {
  	  	          return element;
  	  	    }
  	  	    if (textNode != null)
  	  	    {
  	  	          value = XmlSerializer.passThrough(textNode.getNodeValue());
  	  	    }
  	        }
  	        catch (Exception e)
  	        {
  	          throw e;
  	        }

  	      element.setValue(value);
  	      
  	      return element;
  	    }
  	    else
  	    {
  	      throw new XmlEngineException(strings[2]);
  	    }
    }
    }
