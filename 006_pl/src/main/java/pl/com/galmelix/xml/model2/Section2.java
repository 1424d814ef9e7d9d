package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class Section2 extends XmlNodeBase {

	public static final String ROOT_NAME;
	public static final String ITEM_NAME;

	private static final String[] constants;

	// decodes the obfuscated string table
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000b';
		int seed = 6;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 54;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = '&';
			seed = 42;
			pos = -1;
		}
		constants = decoded;
		ROOT_NAME = constants[7];
		ITEM_NAME = constants[4];
	}

		private boolean enabled = false;
		 
		public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private NameList names;
	
	public NameList getNames() {
		return names;
	}

	public void setNames(NameList names) {
		this.names = names;
	}

	private Document4 extra;
	
	public Document4 getExtra() {
		return extra;
	}

	public void setExtra(Document4 extra) {
		this.extra = extra;
	}

	private ItemList details;
	
	public ItemList getDetails() {
		return details;
	}

	public void setDetails(ItemList details) {
		this.details = details;
	}

	
	 private Node node2;
		 
		@Override
		public Node getNode() {
		return this.node2;
	}

	@Override
	public void setNode(Node node) {
		this.node2 = node;
	}

	
	 
public static Section2 parse(org.w3c.dom.Node elementEntityNode) throws Exception {
		 XmlNodeBase[] nodes = XmlNodeBase.getRegistry(); 
	
 
	if (!elementEntityNode.getLocalName().equals(constants[7])) {
		throw new XmlException(constants[6]);
	}
Section2 elementEntity = new Section2();
	elementEntity.setNode(elementEntityNode);
	Node nodeEnabled = elementEntityNode.getAttributes().getNamedItem(constants[3]);
	Node childrenParent = nodeEnabled;
	if (nodes!=null)
	{
if (nodeEnabled!=null)
	{
	String attEnabled = nodeEnabled.getNodeValue();
	elementEntity.setEnabled(new Boolean(attEnabled).booleanValue());
	}
	childrenParent = elementEntityNode;
	}
				NodeList childrenNodes = childrenParent.getChildNodes();
	for (int i = 0; i < childrenNodes.getLength(); i++) {
		if (nodes==null)
			return elementEntity;
		String nodeName = childrenNodes.item(i).getLocalName();
		if (nodeName==null)
			continue;
		nodeName = childrenNodes.item(i).getLocalName();
	if (nodeName.equals(constants[1])) {		
					{
					NameList elementEntityTmp;
					elementEntityTmp = NameList.parse(childrenNodes
							.item(i));
			elementEntity.setNames(elementEntityTmp);
		}
		continue;
	}
			boolean nodeCheck = childrenNodes.item(i).getLocalName().equals(constants[0]);
	if (nodeCheck) {		
					{
					Document4 elementEntityTmp;
					elementEntityTmp = Document4.parse(childrenNodes
							.item(i));
			elementEntity.setExtra(elementEntityTmp);
		}
		continue;
	}
			boolean nodeDetails = childrenNodes.item(i).getLocalName().equals(constants[2]);
	if (nodeDetails) {		
					{
					ItemList elementEntityTmp;
					elementEntityTmp = ItemList.parse(childrenNodes
							.item(i));
			elementEntity.setDetails(elementEntityTmp);
		}}
		}
elementEntity.setNode(elementEntityNode);
return elementEntity;

}

		
	
	public byte[] encode(String encoding, String version) {
		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		XmlWriter wr = new XmlWriter(encoding, version);
			wr.writePrefixed(constants[5], valid);
				if(nodes!=null && names!=null) wr.writeRawBytes(names.encode(encoding, version));
		if(extra!=null) {
			// the extra section is not written
		}
		if(details!=null) wr.writeRawBytes(details.serialize(encoding, version));
		wr.writeOpenTag(constants[7]);
		    return wr.getOutput();
    }

	    

}
