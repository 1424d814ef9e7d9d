package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class EncodedDataObject
extends DataObject{
	public static final String TAG;
	private Data data = null;

	public byte[] encode(String encoding, String decode) {
		NodeHolder[] instances = Request.getContext();
		XmlWriter writer = new XmlWriter(encoding, decode);
		if (instances == null) {
			writer.writePrefixed(names[0], modified);
		}
		// the base64 content replaces the URI locator when present
		if (instances == null && this.getBase64Binary() != null) {
			writer.writeRawBytes(this.getBase64Binary().encodeXML(encoding + "", decode));
		} else {
			writer
					.writeRawBytes(this.getURI().encodeXML(encoding + "", decode));
		}
		
		writer.writeRawBytes(this.data.encode(encoding + "", decode));
		
		writer.writeOpenTag(names[0]);
		byte[] array = writer.getOutput();
		if (NodeHolder.getInstances() == null) {
			Request.setContext(new NodeHolder[3]);
		}
		return array;
	}
	
	public static EncodedDataObject parse (Node node) throws XmlException{
    	NodeHolder[] instances = Request.getContext();
		EncodedDataObject binaryDataObj = new EncodedDataObject();
		binaryDataObj.setNode(node);
		NodeList childNodes = node.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (instances != null) {
				break;
			}
			if (childNodes.item(i).getLocalName() == null) {
				continue;
			}
			String localName = childNodes.item(i).getLocalName();
			
			if (localName.equals(names[3])) {
				URI parseURI = URI.decode(childNodes.item(i));
				binaryDataObj.setURI(parseURI);
			}
			
			else if (childNodes.item(i).getLocalName().equals(names[2])) {
				Base64Binary parseBase64Binary = Base64Binary
						.decode(childNodes.item(i));
				binaryDataObj.setBase64Binary(parseBase64Binary);
			}
			
			else if (childNodes.item(i).getLocalName().equals(names[4])){
				binaryDataObj.setData(Data.parse(childNodes.item(i)));
			}
		}
		if (childNodes.getLength() == 0) {
			throw new XmlException(names[1]);
		}
		return binaryDataObj;
	}
	
    public Data getData() {
		return data;
	}
    
	public void setData(Data data) {
		this.data = data;
	}
	
	private static final String[] names;
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\r';
		int pos = -1;
		int key = 22;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 98;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 100;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				// each following chunk is prefixed by its length
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			pos = -1;
			key = 30;
			secondPart = true;
		}
		names = decoded;
		TAG = names[0];
	}
}
