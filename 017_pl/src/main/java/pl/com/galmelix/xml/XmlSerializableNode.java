/*
 * Lets subclasses serialize their held node, getting an empty array when serialization throws.
 */
package pl.com.galmelix.xml;

public abstract class XmlSerializableNode extends XmlNodeHolder2 {

	protected byte[] getNodeBytes() {
		try {
			return XmlUtil.serializeNode(node);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return new byte[0];
	}	
}
