/*
 * Turns one XML element into a string value and back. decode checks the DOM node's local name,
 * keeps the node and copies the text of its first child through DomSerializer.identity. encodeXML
 * passes the first table string, the namespace and the prefix to the inherited buildSignedElement.
 * Both methods take their literal strings from a table that the static block fills once, when the
 * class is initialized.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class CRLThisUpdate extends XmlElementBase
{
  public CRLThisUpdate()
  {
  }

  public CRLThisUpdate(String value)
  {
    this.value=value;
  }

  public byte[] encodeXML(String namespace,String prefix)
  {
    return buildSignedElement(strings[0],namespace,prefix);
  }

  public static CRLThisUpdate decode(Node node)throws XmlException
  {
    int flag=DataObject.probeFlag();
    if(!node.getLocalName().equals(elementName))
      throw new XmlException(strings[1]);
    CRLThisUpdate e=new CRLThisUpdate();
    e.setNode(node);
    // Only the first child is read, so text split over several child nodes keeps just its first
    // part.
    Node n=node.getChildNodes().item(0);
    try
    {
      // a zero flag or a missing text node leaves the value empty
      if(flag==0||n==null)
        e.setValue("");
      else
        e.setValue(DomSerializer.identity(n.getNodeValue()));
    }
    catch(pl.com.galmelix.xml.XmlException cause)
    {
      // rethrow returns its argument, so the caught exception is thrown unchanged.
      throw rethrow(cause);
    }
    return e;
  }

  private static pl.com.galmelix.xml.XmlException rethrow(
      pl.com.galmelix.xml.XmlException exception)
  {
    return exception;
  }

  public static final String elementName;

  private static final String[] strings;

  // Decodes the packed string table: each chunk is prefixed by its length.
  static
  {
    String[] decoded=new String[3];
    int count=0;
    String packed="";
    int packedLength="".length();
    char chunkLength='\r';
    int pos=-1;
    while(true)
    {
      // This step skips the length character that precedes each chunk.
      pos++;
      char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
      int k=0;
      do
      {
        int key;
        switch(k%7)
        {
          case 0:
            key=29;
            break;
          case 1:
            key=64;
            break;
          case 2:
            key=98;
            break;
          case 3:
            key=105;
            break;
          case 4:
            key=7;
            break;
          case 5:
            key=6;
            break;
          default:
            key=4;
            break;
        }
        // XOR is its own inverse, so applying the same key sequence again restores the original
        // characters.
        chars[k]=(char)(chars[k]^(23^key));
        k++;
      }
      while(k<chars.length);
      decoded[count++]=new String(chars).intern();
      // pos now points at the next chunk's length character, if there is one.
      if((pos+=chunkLength)<packedLength)
      {
        chunkLength=packed.charAt(pos);
        continue;
      }
      // The final fields are assigned only once the loop is done, so each is written exactly once.
      strings=decoded;
      elementName=strings[2];
      break;
    }
  }
}
