package pl.com.galmelix.xml.cert;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class Attachment extends NodeHolder {
	public static String tag;
	
	private String value = null;
	
	private URI uri = null;
	private Base64Binary binary = null;

	public Base64Binary getBinary() {
		return binary;
	}

	public void setBinary(Base64Binary binary) {
		this.binary = binary;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}	

	public byte[] encodeXML(String indent, String indentString) {
		int f = SignedProperties.getFlag();
		XmlWriter w = new XmlWriter(indent, indentString);
		w.writeIndented(tag);

		if(f != 0) {
			if(value != null)
				w.writeAttribute(Attachment.strings[3], value);
			w.writeBlankLine(this.modified);
		}
		
		int p = f;
		
		if(p != 0) if(uri != null) {
			w.writeRawBytes(uri.encodeXML(indent+"", indentString));
		}
		
		if(this.binary != null) {
			w.writeRawBytes(binary.encodeXML(indent+"", indentString));
		}
		w.writeOpenTag(tag);

		return w.getOutput();
	}
	
	public static Attachment parse(Node node) throws XmlException {
		int f = SignedProperties.getFlag();
		try {
			Attachment c = new Attachment();
			c.setNode(node);
			NamedNodeMap attr = node.getAttributes();
			Node value = attr.getNamedItem(Attachment.strings[5]);
			
			try {
				if(f != 0 && value != null)
					c.setValue(attr.getNamedItem(Attachment.strings[5]).getNodeValue());
			} catch (Exception err) {
				throw wrap(err);
			}
			
			// with a zero flag the children are taken from the attribute node
			NodeList children = (f != 0) ? node.getChildNodes() : value.getChildNodes();
			
			for (int i = 0; i < children.getLength(); i++) {
				
				String name;
				
				try {
					name = children.item(i).getLocalName();
				} catch (Exception e) {
					throw wrap(e);
				}
				
				try {
					if(f == 0) {
						// a zero flag reads only the first child
						if(name.equals(strings[6]))
							c.setBinary(Base64Binary.decode(children.item(i)));
						break;
					}
					if(name == null) continue;
					if(name.equals(strings[6])) {
						URI cd = URI.decode(children.item(i));c.setUri(cd);						
					} else if(children.item(i).getLocalName().equals(strings[4]))
						c.setBinary(Base64Binary.decode(children.item(i)));
				} catch(Exception e) {
					throw wrap(e);
				}
			}
			
			return c;
		} catch(Exception err) {
			throw new XmlException(strings[1]+tag+strings[0]);
		}
	}

	private static Exception wrap(Exception err) {
		return err;
	}

	private static final String[] strings;

	// decodes the string table, chunk by chunk, from two encoded blocks
	static {
		String[] result = new String[7];
		int count = 0;
		int pos = -1;
		int key = 83;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0005';
		boolean lastBlock = false;
		while(true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int h = 0;
			do {
				chars[h] = (char) (chars[h] ^ (key ^ (h%7==0?48:h%7==1?9:h%7==2?20:h%7==3?33:h%7==4?41:h%7==5?74:13)));
				h++;
			} while(h < chars.length);
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < length) {
				chunkLength = source.charAt(pos);
			} else if(lastBlock) {
				break;
			} else {
				lastBlock = true;
				source = "";
				length = "".length();
				chunkLength = '\u0002';
				pos = -1;
				key = 102;
			}
		}
		strings = result;
		tag = Attachment.strings[2];
	}
}
