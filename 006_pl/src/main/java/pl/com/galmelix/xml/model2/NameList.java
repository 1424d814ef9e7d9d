package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings({ "unchecked", "unused" })
public class NameList extends XmlNodeBase {

	public static final String ITEM_NAME;

	private static final String[] constants;

	// decodes the obfuscated string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0003';
		int seed = 87;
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
					mask = 18;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 123;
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
			partLength = '\u001c';
			seed = 38;
			pos = -1;
		}
		constants = decoded;
		ITEM_NAME = constants[4];
	}

	
   private ArrayList<String> values = new ArrayList<String>();

		public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		if (values!=null)
		this.values = values;
	}

	
	 
@SuppressWarnings("unusedReturnValue")
	public static NameList parse(org.w3c.dom.Node elementEntityNode) throws Exception {
		 XmlNodeBase[] nodes = XmlNodeBase.getRegistry(); 
	
 
	if (!elementEntityNode.getLocalName().equals(constants[3])) {
		throw new XmlException(constants[1]);
	}
	NameList elementEntity = new NameList();
	
	ArrayList<String> valuesTmp = new ArrayList<String>();

	NodeList childrenNodes = elementEntityNode.getChildNodes();
	for (int i = 0; i < childrenNodes.getLength(); i++) {
		if (nodes==null)
			return elementEntity;
		String nodeName = childrenNodes.item(i).getLocalName();
		if (nodeName==null)
			continue;
		nodeName = childrenNodes.item(i).getLocalName();
	if (nodeName.equals(constants[5])) {		
			String value = childrenNodes.item(i).getChildNodes()
					.item(0).getNodeValue();
			valuesTmp.add(value);
		}
	}
	elementEntity.setValues(valuesTmp);
return elementEntity;

}

		
	
	public byte[] encode(String encoding, String version) {
		XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
		XmlWriter wr = new XmlWriter(encoding, version);
			wr.writePrefixed(constants[4], valid);
			for (String childWr : values) {
		wr.writePrefixed(constants[0], valid);
		wr.writeEscaped(childWr);
		wr.writeOpenTag(constants[2]);
		if (nodes==null)
			return wr.getOutput();
	
	}
	wr.writeOpenTag(constants[4]);
		    return wr.getOutput();
    }

	    

}
