package pl.com.galmelix.xml.signature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class Credentials extends AbstractEnvelopeSealer
{
    public static final String tagName;

    private String value4 = null;

    private static final String[] strings;

    static
    {
        // Decodes the string table: each chunk is prefixed by its length, every char is XOR-ed with key and mask.
        String[] decoded = new String[5];
        int count = 0;
        String[] blobs = { "", "" };
        char[] firstChunkLengths = { '+', '\u0002' };
        int[] keys = { 26, 91 };
        for(int pass=0;pass<blobs.length;pass++)
        { String blob = blobs[pass];
          int chunkLength = firstChunkLengths[pass];
          int key = keys[pass];
          int position = 0;
          while(true)
          { char[] cc = blob.substring(position,position+chunkLength).toCharArray();
            int k = 0;
            do
            { cc[k]=(char)(cc[k]^(key^(k%7==0?80:k%7==1?96:k%7==2?22:k%7==3?9:k%7==4?43:k%7==5?10:81)));
              k++;
            } while(k<cc.length);
            decoded[count++]=(new String(cc)).intern();
            position+=chunkLength;
            if(position>=blob.length())
            { break;
            }
            chunkLength=blob.charAt(position);
            position++;
          }
        }
        strings = decoded;
        tagName = strings[1];
    }

    /***
     * Optional attribute value of the element.
     *
     * @return string
     */

    public String getValue4()
    {
        return value4;
    }


    /***
     * Optional attribute value of the element.
     *
     * @param value
     */

    public void setValue4(String value)
    {
        this.value4 = value;
    }


    /***
     * Serializes this element.
     *
     * @return byte array.
     */

    public byte[] sign(String namespace, String header)
    {
        int code = getDefaultCode();
        XmlWriter xmlWriter = new XmlWriter(namespace, header);
        xmlWriter.writeIndented(Defaults.getPrefix()+strings[4]);
        if(code!=0)
        { if(value4!=null)
            { xmlWriter.writeAttribute(strings[3],value4);
            }

            xmlWriter.writeBlankLine(dirty);
            xmlWriter.writeRaw(value);
            xmlWriter.writeOpenTag(Defaults.getPrefix()+strings[1]);
        }
        return xmlWriter.getOutput();
    }


    /***
     * Reads the element from a node.
     *
     * @param node source
     */

    public static Credentials fromNode(Node node) throws XmlEngineException
    {
        int code = getMode();
        if(node.getLocalName().equals(strings[1]))
        { Credentials credentials = new Credentials();
          credentials.setNode(node);
          NamedNodeMap attributes = node.getAttributes();
          Node item = attributes.getNamedItem(strings[2]);
          if(code==0)
          { if(item!=null)
            { credentials.setValue4(attributes.getNamedItem(strings[2]).getNodeValue());
            }
            item=node;
          }
          credentials.setValue(XmlSerializer.passThrough(item.getChildNodes().item(0).getNodeValue()));
          return credentials;
        }
        throw new XmlEngineException(strings[0]);
    }
}
