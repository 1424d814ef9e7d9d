/*
 * Builds and reads one text-valued signature element. The class's string table is decoded once in
 * the static block. fromNode accepts only a node whose local name matches tagName and keeps the
 * passed-through value of its first child. sign writes the element through buildEnvelope with the
 * Defaults prefix, using a different table entry from the one fromNode compares against.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

public class Signature2 extends AbstractEnvelopeSealer
{
    public static final String tagName;

    private static final String[] strings;

    static
    {
        // Decodes the string table: each chunk is prefixed by its length, every char is XOR-ed with key and mask.
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int chunkLength = '\b';
        int position = 0;
        while(true)
        { char[] cc = blob.substring(position,position+chunkLength).toCharArray();
          int k = 0;
          do
          { cc[k]=(char)(cc[k]^(106^(k%7==0?3:k%7==1?115:k%7==2?37:k%7==3?16:k%7==4?29:k%7==5?60:91)));
            k++;
          } while(k<cc.length);
          decoded[count++]=(new String(cc)).intern();
          position+=chunkLength;
          if(position>=blob.length())
          { break;
          }
          // Chunk lengths after the first are read from the blob itself, one char each.
          chunkLength=blob.charAt(position);
          position++;
        }
        strings = decoded;
        tagName = strings[1];
    }

    /***
     * Serializes this element.
     *
     * @return element as byte array
     */

    public byte[] sign(String key, String value)
    {
        // Defaults.getPrefix() is read on each call, so the prefix in the output follows its
        // current value.
        return buildEnvelope(Defaults.getPrefix()+strings[0],key,value);
    }


    /**
     * The first child is assumed present; getNodeValue is called on item(0) without a check.
     */
    public static Signature2 fromNode(Node node) throws XmlEngineException
    {
        if (node.getLocalName().equals(strings[1]))
        {
            Signature2 signature = new Signature2();
            signature.setNode(node);
            signature.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return signature;
        }
        throw new XmlEngineException(strings[2]);
    }

}
