package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class SignatureElement extends AbstractSignatureElement { 

  public final static String SUFFIX;
  private final static String [] STRINGS;

  static
  {
	  // decodes the embedded string table
	  String[] strings = new String[3];
	  int count = 0;
	  String encoded = "";
	  int length = encoded.length();
	  char chunk = '\u000b';
	  int pos = -1;
	  while (true) {
		  pos++;
		  char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
		  int j = 0;
		  do {
			  int key;
			  switch (j % 7) {
				  case 0:
					  key = 85;
					  break;
				  case 1:
					  key = 106;
					  break;
				  case 2:
					  key = 73;
					  break;
				  case 3:
					  key = 101;
					  break;
				  case 4:
					  key = 76;
					  break;
				  case 5:
					  key = 48;
					  break;
				  default:
					  key = 70;
					  break;
			  }
			  chars[j] = (char) (chars[j] ^ (121 ^ key));
			  j++;
		  } while (j < chars.length);
		  strings[count++] = new String(chars).intern();
		  if ((pos += chunk) < length) {
			  chunk = encoded.charAt(pos);
			  continue;
		  }
		  break;
	  }
	  STRINGS = strings;
	  SUFFIX = STRINGS[2];
  }

	public byte[] encodeNamed(String newLine, String encoding) {
		return super.encodeSegment(Defaults.getPrefix() +STRINGS[2], newLine, encoding);
	}

	@Override
	public byte[] encodeSegment(String ns, String newLine, String encoding) {
	  return super.encodeSegment(ns + STRINGS[2], newLine, encoding);
	}

  public static SignatureElement fromNode(Node node) throws XmlException {
    int x = getPhase();
    if( 
    		node.getLocalName().equals( STRINGS[0] ) )
    {
      SignatureElement element = new SignatureElement();
      element.setNode(node);
      Node node1 = node.getChildNodes().item(0);
      String prefix = "";
      if(x != 0){
        return element;
      }
      if( node1 != null )
      {
        String text = node1.getNodeValue();	
      
        prefix = XmlSerializer.passThrough(text);
      }
      element.setPrefix(prefix);

      return element;
    }
    else{
      throw new XmlException(STRINGS[1]);
    }
  }


}
