package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.KeyInfo;

public class Endpoint extends XmlNodeHolder {
    public static String elementName = "IBEZHgI=";

    private KeyInfo transform = null;
    private Payload reference = null;
    private URI location = null;

    public KeyInfo getTransform() {
        return transform;
    }

    public void setTransform(KeyInfo transform) {
        this.transform = transform;
    }

    public Payload getReference() {
        return reference;
    }

    public void setReference(Payload reference) {
        this.reference = reference;
    }

    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    @Override
    public byte[] build(String indent, String url)
    {
        XmlWriter retVal = new XmlWriter(indent, url);
        retVal.writeIndented(elementName);
        
        if(null != location)
        {
            retVal.writeAttribute("KQwEFw==", location.toASCIIString());
        }
        retVal.writeIndent(active);
        retVal.writeRawBytes(transform.build(indent + '\t', url));
        retVal.writeRawBytes(reference.build(indent + '\t', url));
        retVal.writeOpenTag(elementName);

        return retVal.toBytes();
    }


    public static Endpoint parse(Node nodeXml) throws XmlException
    {
        try{
            Endpoint retVal = new Endpoint();
            retVal.setNode(nodeXml);

            NamedNodeMap attributes = nodeXml.getAttributes();
            NodeList childList;
            
            if(null != attributes.getNamedItem("KQwEFw=="))
            {
                String location = attributes.getNamedItem("KQwEFw==").getNodeValue();
                retVal.setLocation(new URI(location));
            }
            
            for (int i = 0, length = (childList = nodeXml.getChildNodes()).getLength(); i < length; i++) {
                
                if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals("KwweHw==")){
                    retVal.setTransform(KeyInfo.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(Payload.elementName))
                {
                    retVal.setReference(Payload.parse(childList.item(i)));
                }
            }
            
            return retVal;
        }
        catch (Exception ex){
            throw new XmlException("KCEaGh01Wg8EGx0g"+elementName+"TD0PTwsRGhk=");
        }
    }
}
