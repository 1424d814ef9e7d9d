package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ItemRecord extends XmlNodeHolder {
	
	public static final String TAG;
	

	
	private String value;
	
	
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
	public static ItemRecord fromNode(Node node) throws Exception {
		if (node.getLocalName() == null) {
			throw new XmlException(NAMES[1]);
		}
		
		ItemRecord ir = new ItemRecord();
		Node att = node.getAttributes().getNamedItem(NAMES[2]);
		if (att != null) {
			ir.setValue(att.getNodeValue());
		}
		return ir;
	}
	
	public byte[] serialize(String prefix, String name) {
		XmlWriter stream = new XmlWriter(prefix, name);
		stream.writeIndented(NAMES[4]);
		if (value != null) {
			stream.writeAttribute(NAMES[3], value);
		}
		stream.writeBlankLine(active);
		stream.writeOpenTag(NAMES[0]);
		return stream.getOutput();
	}
	
	private static final String[] NAMES;
	
	// Decodes the packed, XOR-encoded tag names: two packed strings,
	// each made of length-prefixed chunks with its own salt.
	static {
		String[] names = new String[5];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunkLength = '\t';
		int salt = 123;
		boolean second = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] cc = packed.substring(pos, pos + chunkLength).toCharArray();
			int x = 0;
			do {
				int key;
				switch (x % 7) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 124;
					break;
				case 4:
					key = 57;
					break;
				case 5:
					key = 19;
					break;
				default:
					key = 106;
					break;
				}
				cc[x] = (char) (cc[x] ^ (salt ^ key));
				x++;
			} while (x < cc.length);
			names[count++] = new String(cc).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = packed.charAt(pos);
			}
			else if (!second) {
				packed = "";
				length = packed.length();
				chunkLength = '\u0003';
				pos = -1;
				salt = 98;
				second = true;
			}
			else {
				break;
			}
		}
		NAMES = names;
		TAG = names[0];
	}
}
