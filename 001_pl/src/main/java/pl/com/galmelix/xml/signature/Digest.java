/*
 * Wraps one text-only XML element that can be read from a DOM node and written back as bytes. The
 * static block fills a private string table once when the class loads. fromNode checks the local
 * name against that table and keeps the first child's value. sign hands writing to buildEnvelope
 * under the prefix from Defaults.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

public class Digest extends AbstractEnvelopeSealer
{
    public static final String tagName;

    private static final String[] strings;

    static
    {
        // Decodes the string table: each chunk is prefixed by its length, every char is XOR-ed with key and mask.
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int chunkLength = '$';
        int position = 0;
        while(true)
        { char[] cc = blob.substring(position,position+chunkLength).toCharArray();
          int k = 0;
          do
          { cc[k]=(char)(cc[k]^(30^(k%7==0?99:k%7==1?124:k%7==2?58:k%7==3?93:k%7==4?48:k%7==5?35:111)));
            k++;
          } while(k<cc.length);
          decoded[count++]=(new String(cc)).intern();
          position+=chunkLength;
          if(position>=blob.length())
          { break;
          }
          // The char right after each chunk gives the next chunk's length, so position is moved
          // past it before the next slice.
          chunkLength=blob.charAt(position);
          position++;
        }
        strings = decoded;
        tagName = strings[1];
    }

    public byte[] sign(String key, String value)
    {
        return buildEnvelope(Defaults.getPrefix()+strings[2],key,value);
    }


    /**
     * Only the first child is read, so the node must have one; any other local name gives
     * XmlEngineException.
     */
    public static Digest fromNode(Node node) throws XmlEngineException
    {
        if (node.getLocalName().equals(strings[1]))
        {
            Digest digest = new Digest();
            digest.setNode(node);
            digest.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return digest;
        }
        throw new XmlEngineException(strings[0]);
    }
}
