package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.Image2;
import pl.com.galmelix.xml.model.Link;
import pl.com.galmelix.xml.model.Text;
import pl.com.galmelix.xml.model.XmlGroup;
import pl.com.galmelix.xml.model.XmlSection;

public class Document2 extends XmlNodeBase {
	private XmlSection summary=null;
	private XmlGroup details=null;
	private Image2 notes=null;
	private BinaryData options=null;
	private Text extras=null;
	public static String elementName;
	private Link footer=null;
	public BinaryData getOptions() {
		return options;
	}
	public void setOptions(BinaryData options) {
		this.options = options;
	}
	public XmlGroup getDetails() {
		return details;
	}
	public void setDetails(XmlGroup details) {
		this.details = details;
	}
	public Image2 getNotes() {
		return notes;
	}
	public void setNotes(Image2 notes) {
		this.notes = notes;
	}
	public XmlSection getSummary() {
		return summary;
	}
	public void setSummary(XmlSection summary) {
		this.summary = summary;
	}

	public Text getExtras() {
		return extras;
	}
	public void setExtras(Text extras) {
		this.extras = extras;
	}
	public Link getFooter() {
		return footer;
	}
	public void setFooter(Link footer) {
		this.footer = footer;
	}
	public byte[] serialize(String nimport, String encoding) {
		
		
		
		XmlNodeBase[] registry=Envelope.getRegistry();
		XmlWriter out = new XmlWriter(nimport, encoding);
	    out.writePrefixed(elementName,valid);
	 
	   
	    out.writeRawBytes(summary.serialize(nimport+"", encoding));
	    out.writeRawBytes(details.serialize(nimport+"", encoding));
	    out.writeRawBytes(notes.serialize(nimport+"", encoding));
	    if(registry!=null)
	    if (extras != null)
	      out.writeRawBytes(extras.serialize(nimport, encoding));
	    if(registry!=null)
	    if (footer != null)
	      out.writeRawBytes(footer.serialize(nimport, encoding));
	    if (options != null)
	      out.writeRawBytes(options.serialize(nimport+"", encoding));
	    out.writeOpenTag(elementName);
	 	return out.getOutput();
		
	}
	public static Document2 parse(Node data) throws XmlException {
		XmlNodeBase[] registry = Envelope.getRegistry();
		try {
			Document2 ret = new Document2();
			ret.setNode(data);
			NodeList n = data.getChildNodes();
			if (registry == null) {
				// without a registry only the first child is read, and a summary there is parsed as options
				if (n.getLength() > 0 && n.item(0).getLocalName().equals(strings[4]))
					ret.setOptions(BinaryData.fromNode(n.item(0)));
				return ret;
			}

			for (int i = 0; i < n.getLength(); i++) {
				if (n.item(i).getLocalName() == null)
					continue;

				if (n.item(i).getLocalName().equals(strings[4])) {
					ret.setSummary(XmlSection.parse(n.item(i)));
				} else if (n.item(i).getLocalName().equals(strings[0])) {
					ret.setDetails(XmlGroup.parse(n.item(i)));
				} else if (n.item(i).getLocalName().equals(strings[5])) {
					ret.setNotes(Image2.parse(n.item(i)));
				} else if (n.item(i).getLocalName().equals(strings[8])) {
					ret.setExtras(Text.parse(n.item(i)));
				} else if (n.item(i).getLocalName().equals(strings[1])) {
					ret.setFooter(Link.parse(n.item(i)));
				} else if (n.item(i).getLocalName().equals(strings[6])) {
					
					
					ret.setOptions(BinaryData.fromNode(n.item(i)));
						
				}
			}

			return ret;
		} catch (Exception e) {
			throw new XmlException(strings[2] + elementName+strings[3]);
		}

	}
	private static final String [] strings;
	// decodes the packed string constants; the later ones come from a second packed string with another base key
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0006';
		int position = -1;
		int base = 114;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 67;
					break;
				case 4:
					key = 127;
					break;
				case 5:
					key = 83;
					break;
				default:
					key = 31;
					break;
				}
				chars[j] = (char) (chars[j] ^ (base ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (!secondPart) {
				packed = "";
				packedLength = packed.length();
				partLength = '\u0017';
				position = -1;
				base = 110;
				secondPart = true;
				continue;
			}
			strings = decoded;
			elementName = strings[7];
			break;
		}
	}


				
				
}
