package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.Group;
import pl.com.galmelix.xml.element4.XmlItem;

public class Request extends NodeBase
{
    public static final String prefix;
    public static String baseUrl;

    private XmlItem header = null;
    private Group content = null;
    private URI uri = null;
    private String path = null;

    private static final String[] strings;

    static
    {
        // Decodes the string table: each chunk is prefixed by its length, every char is XOR-ed with key and mask.
        String[] decoded = new String[13];
        int count = 0;
        String[] blobs = { "", "" };
        char[] firstChunkLengths = { '\u0003', '\n' };
        for(int pass=0;pass<blobs.length;pass++)
        { String blob = blobs[pass];
          int chunkLength = firstChunkLengths[pass];
          int position = 0;
          while(true)
          { char[] cc = blob.substring(position,position+chunkLength).toCharArray();
            int k = 0;
            do
            { cc[k]=(char)(cc[k]^(59^(k%7==0?72:k%7==1?10:k%7==2?28:k%7==3?103:k%7==4?98:k%7==5?98:65)));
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

        prefix = strings[1];
        baseUrl = strings[11];

    }


    /**
     * Path attribute of the request.
     *
     * @return path.
     */

    public String getPath()
    {
        return path;
    }


    /**
     * Path attribute of the request.
     *
     * @param path
     */

    public void setPath(String path)
    {
        this.path = path;
    }


    /**
     * Uri of the request.
     *
     * @return uri.
     */

    public URI getUri()
    {
        return uri;
    }


    /**
     * Uri of the request.
     *
     * @param uri
     */

    public void setUri(URI uri)
    {
        this.uri = uri;
    }


    /**
     * Request content.
     *
     * @return group.
     */

    public Group getContent()
    {
        return content;
    }


    /**
     * Request content.
     *
     * @param content group.
     */

    public void setContent(Group content)
    {
        this.content = content;
    }


    /**
     * Request header item.
     *
     * @return xmlItem
     */

    public XmlItem getHeader()
    {
        return header;
    }


    /**
     * Request header item.
     *
     * @param item request header
     */

    public void setHeader(XmlItem item)
    {
        this.header = item;
    }


    /**
     * Serializes the request.
     *
     * @return Request as bytes.
     */

    public byte[] signRequest(String key, String value, String namespace)
    {
        return signRequest(key,strings[6],value,namespace);
    }


    /**
     * Serializes the request.
     *
     * @return Request as bytes.
     */

    public byte[] signRequest(String key, String value, String namespace, String version)
    {
        XmlWriter xmlWriter = new XmlWriter(namespace,version);
        int m = RuntimeFlags.get()!=null?1:0;
        xmlWriter.writeIndented(strings[5]+value);
        xmlWriter.writeAttribute(strings[9]+strings[11].substring(0,strings[11].length()-1),strings[4]);
        if(m!=0)
        {
            if(getPath()!=null)
            { xmlWriter.writeAttribute(strings[8],getPath());
            }
            if(getUri()!=null)
            { xmlWriter.writeAttribute(strings[10],getUri().toASCIIString());
            }
            xmlWriter.writeBlankLine(true);
            if(content!=null)
            { xmlWriter.writeRawBytes(content.serialize(key,namespace+"",version));
            }
        }
        if(header!=null)
        { xmlWriter.writeRawBytes(header.encode(key,namespace+"",version));
        }
        xmlWriter.writeOpenTag(strings[5]+value);

        byte[] bytes = xmlWriter.getOutput();

        if(m == 0)
        { setLocked(isLocked());
        }

        return bytes;

    }


    /**
     * Parses request.
     *
     * @param node to be parsed
     * @param code mode.
     *
     * @return request
     * @throws XmlEngineException if the uri is malformed or the node has no children.
     */

    public static Request parse(Node node, int code) throws XmlEngineException
    {
        Request request = new Request();
        int m = RuntimeFlags.get()!=null?1:0;
        request.setNode(node);
        request.setIndex(code);
        NamedNodeMap attributes = node.getAttributes();
        Node item = attributes.getNamedItem(strings[3]);
        if(m!=0)
        { if(item!=null)
          { request.setPath(attributes.getNamedItem(strings[3]).getNodeValue());
          }
          item = attributes.getNamedItem(strings[0]);
          if(item!=null)
          { try
            { request.setUri(new URI(attributes.getNamedItem(strings[0]).getNodeValue()));
            } catch(URISyntaxException uriSyntaxException)
            { throw new XmlEngineException(uriSyntaxException.getMessage(),uriSyntaxException);
            }
          }
          item = node;
        }
        NodeList childNodes = item.getChildNodes();
        // Without runtime flags the first child is read before any bound check.
        boolean checkBound = m!=0;
        for(int i=0;;i++,checkBound=true)
        { boolean matched;
          if(checkBound&&i>=childNodes.getLength())
          { matched = childNodes.getLength()!=0;
            if(m!=0)
            { if(childNodes.getLength()==0)
              { throw new XmlEngineException(strings[12]);
              }
              return request;
            }
          } else
          { String localName = childNodes.item(i).getLocalName();
            if(localName==null&&m!=0)
            { continue;
            }
            matched = localName.equals(strings[7]);
          }
          if(m!=0)
          { if(matched)
            { XmlItem xmlItem = XmlItem.parse(childNodes.item(i),code);
              request.setHeader(xmlItem);
              continue;
            }
            matched = childNodes.item(i).getLocalName().equals(strings[2]);
          }
          if(matched)
          { request.setContent(Group.parse(childNodes.item(i),code));
          }
        }
    }

}
