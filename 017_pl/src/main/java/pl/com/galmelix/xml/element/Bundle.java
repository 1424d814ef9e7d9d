package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle extends XmlNodeHolder {
    public static String elementName = "JT8BFx0EGg==";

    private ArrayList endpoints = new ArrayList();
    private ArrayList<Request> entries = new ArrayList<Request>();

    public Bundle(){}

    public Endpoint[] getEndpoints(){
        Endpoint[] retVal = new Endpoint[this.endpoints.size()];
        return (Endpoint[]) this.endpoints.toArray(retVal);
    }

    public void setEndpoints(ArrayList endpoints) {
        this.endpoints = endpoints;
    }

    public Request[] getEntries()
    {
        Request[] retVal = new Request[this.entries.size()];
        return (Request[])this.entries.toArray(retVal);
    }

    public void addEntry(Request entry)
    {
        this.entries.add(entry);
    }
    
    public void addEndpoint(Endpoint endpoint)
    {
        this.endpoints.add(endpoint);
    }

    @Override
    public byte[] build(String indent, String url)
    {	
        XmlWriter builder = new XmlWriter(indent, url);

        int i = 0;
        // An empty bundle produces no element at all
        if (this.endpoints.size() > 0 || this.entries.size() > 0)
        {
            builder.writeIndentedLine(elementName, active);

            
            for (i = 0; i < this.getEndpoints().length; i++)
            {
                builder.writeRawBytes(this.getEndpoints()[i].build(indent + '\t', url));
            }

            Request[] requests = this.getEntries();
            for (i = 0; i < requests.length; i++)
            {
                builder.writeRawBytes(requests[i].serialize(indent + '\t', url));
            }

            builder.writeOpenTag(elementName);
        }

        return builder.toBytes();
    }
    
    public static Bundle parse(Node nodeXml) throws XmlException
    {
        try{
            Bundle retVal = new Bundle();
            retVal.setNode(nodeXml);

            NodeList childList;
            for (int i = 0, length = (childList = nodeXml.getChildNodes()).getLength(); i < length; i++) {
            
                if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(Endpoint.elementName))
                {
                    Endpoint signatures = Endpoint.parse(childList.item(i));
                    retVal.endpoints.add(signatures);
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(Request.elementName))
                {
                    retVal.addEntry(Request.parse(childList.item(i)));
                }
            }

            return retVal;
        }
        catch (Exception ex){
            throw new XmlException("KCEaGh05bUsGBQcdBgsGTxkAHxZNGxQHTT0LGg4dNRoAGR0cDw1L"+elementName+"OV5OBh0bFVM=");
        }
    }
}
