package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class Signature2 extends XmlNodeHolder {
    public static String elementName = "Cx8SBSoWKi4eKx8=";

    private String name = null;
    private ResourceElement keyInfo = null;
    private BinaryResource canonicalization = null;

    public BinaryResource getCanonicalization() {
        return canonicalization;
    }

    public void setCanonicalization(BinaryResource canonicalization) {
        this.canonicalization = canonicalization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceElement getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(ResourceElement keyInfo) {
        this.keyInfo = keyInfo;
    }

    public byte[] build(String indent, String url)
    {
        XmlWriter builder = new XmlWriter(indent, url);
        
        builder.writeIndented(elementName);
        
        if(null != name){
            builder.writeAttribute("KQwEFw==", name);
        }
        
        builder.writeBlankLine(active);
        builder.writeRawBytes(keyInfo.loadBytes(indent + '\t', url));
        
        if(null != canonicalization){
            builder.writeRawBytes(canonicalization.serialize(indent + '\t', url));
        }
        
        builder.writeOpenTag(elementName);
        
        return builder.getOutput();
    }


    public static Signature2 parse(Node nodeXml) throws XmlException
    {
        try{
            Signature2 retVal = new Signature2();
            retVal.setNode(nodeXml);

            NamedNodeMap attributes = nodeXml.getAttributes();
            NodeList childList;
            
            if(null != attributes.getNamedItem("KQwEFw==")){
                retVal.setName(attributes.getNamedItem("KQwEFw==").getNodeValue());
            }
            
            for (int i = 0, length = (childList = nodeXml.getChildNodes()).getLength(); i < length; i++) {
                
                if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals("KwweHw==")){
                    retVal.setKeyInfo(ResourceElement.parseResource(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals("Hw0GTw4YDh4WGg=="))
                {
                    retVal.setCanonicalization(BinaryResource.fromNode(childList.item(i)));
                }
            }


            return retVal;
        }
        catch (Exception ex){
            throw new XmlException("KCEaGh17fUsGBQcdBgsGTxkAHxZNGxQHTTUeCx4fCB0eSxQcTQ=="+elementName+"OV5OBh0bFVM=");
        }
    }
}
