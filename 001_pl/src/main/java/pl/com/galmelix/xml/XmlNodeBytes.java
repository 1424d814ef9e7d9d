/*
 * Lets node wrappers get their DOM node's serialized bytes, returning an empty array and printing
 * any failure.
 */
package pl.com.galmelix.xml;

public abstract class XmlNodeBytes extends AbstractXmlNode
{

    public XmlNodeBytes () {
    }
    
    protected byte[] getNodeBytes() {
        try {
            return XmlSerializer.serializeNode(node);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }  
    }
}
