package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.BodyNode;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.parse.IdNode;
import pl.com.galmelix.xml.parse.OptionNode;
import pl.com.galmelix.xml.parse.ValueElement2;
import pl.com.galmelix.xml.parse.ValueNode2;

public class Payload extends XmlNodeHolder {
    public static String elementName = "NQQ7ER8LBDAQFg==";

    private IdNode identifier = null;
    private ValueNode2 timestamp = null;
    private BodyNode metadata = null;
    private BinaryResource encoding = null;

    private ValueElement2 extension = null;

    private OptionNode footer = null;

    public BinaryResource getEncoding() {
        return encoding;
    }

    public void setEncoding(BinaryResource encoding) {
        this.encoding = encoding;
    }

    public ValueNode2 getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(ValueNode2 timestamp) {
        this.timestamp = timestamp;
    }

    public BodyNode getMetadata() {
        return metadata;
    }

    public void setMetadata(BodyNode metadata) {
        this.metadata = metadata;
    }

    public IdNode getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdNode identifier) {
        this.identifier = identifier;
    }

    public ValueElement2 getExtension() {
        return extension;
    }

    public void setExtension(ValueElement2 extension) {
        this.extension = extension;
    }

    public OptionNode getFooter() {
        return footer;
    }

    public void setFooter(OptionNode footer) {
        this.footer = footer;
    }

    @Override
    public byte[] build(String indent, String url)
    {
        XmlWriter builder = new XmlWriter(indent, url);

        builder.writeIndentedLine(elementName, active);
        builder.writeRawBytes(identifier.build(indent + '\t', url));
        builder.writeRawBytes(timestamp.build(indent + '\t', url));
        builder.writeRawBytes(metadata.build(indent + '\t', url));
        
        if (null != extension){
            builder.writeRawBytes(extension.build(indent, url));
        }
        if (null != footer){
            builder.writeRawBytes(footer.build(indent, url));
        }
        
        if(null != encoding){
            builder.writeRawBytes(encoding.serialize(indent + '\t', url));
        }
        
        builder.writeOpenTag(elementName);

        return builder.toBytes();
    }

    
    public static Payload parse(Node nodeXml) throws XmlException
    {
        try{
            Payload retVal = new Payload();
            retVal.setNode(nodeXml);

            NodeList childList;
            for (int i = 0, length = (childList = nodeXml.getChildNodes()).getLength(); i < length; i++) {
                if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(IdNode.elementName))
                {
                    retVal.setIdentifier(IdNode.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(ValueNode2.elementName))
                {
                    retVal.setTimestamp(ValueNode2.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(BodyNode.elementName))
                {
                    retVal.setMetadata(BodyNode.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(ValueElement2.elementName))
                {
                    retVal.setExtension(ValueElement2.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals(OptionNode.elementName))
                {
                    retVal.setFooter(OptionNode.parse(childList.item(i)));
                }
                else if (null != childList.item(i).getLocalName() && childList.item(i).getLocalName().equals("Hw0GTw4YDh4WGg=="))
                {
                    retVal.setEncoding(BinaryResource.fromNode(childList.item(i)));
                }
            } 
            return retVal;
        }
        catch (Exception ex){
            throw new XmlException("KCEaGh0gKBsRBgxNAxocHkZ9"+elementName+"OV5OBh0bFVM=");
        }
    }
}
