/*
 * Key/value pair read from a DOM node by fromNode.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlProperty extends XmlNodeHolder {
	
	private String key = "";
	private String value;
	private static final String[] strings;

	// odszyfrowanie napisów
	static {
		String[] encoded = {"", ""};
		String[] sa = new String[encoded.length];
		for(int i=0;i<encoded.length;i++){
			char[] ca = encoded[i].toCharArray();
			for(int j=0;j<ca.length;j++){
				ca[j] = (char)(ca[j]^(j%5==0?61:(j%5==1?101:(j%5==2?120:(j%5==3?102:6)))));
			}
			sa[i] = new String(ca).intern();
		}
		strings = sa;
	}
	

	
	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * Requires a node with a local name, otherwise throws XmlException. The value is the first
	 * child's node value; the key comes from one attribute, lowercased, and stays empty when that
	 * attribute is absent.
	 */
	public static XmlProperty fromNode(Node node) throws Exception{

		if(node.getLocalName() != null){
			XmlProperty xp = new XmlProperty(); 
			Node keyNode = node.getAttributes().getNamedItem(strings[1]);

			// For a node with no children, item(0) returns null, so this line throws
			// NullPointerException.
			String val = node.getChildNodes().item(0).getNodeValue();
			xp.setValue(val);
			if(keyNode != null)
				xp.setKey(keyNode.getNodeValue().toLowerCase());
			return xp;
		}
		
		throw new XmlException(strings[0]);
		
	}
	
	
}
