package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends NodeBase {
	
	public static final String rootTag;
	
	private SignedMessageBuilder header;    
	private Trailer footer;
	
    private static final String codec16[];
	
	// Decodes the string table: each chunk is preceded by its length and XOR-ed with a seed and a 7-value key
	static 
	{
		String as[] = new String[5];
		int j = 0;
		String s = "";
		int k = "".length();
		char c = '+';
		int seed = 40;
		boolean lastPart = false;
		int i1 = -1;
		for(;;)
		{
			i1++;
			char ac[] = s.substring(i1, i1 + c).toCharArray();
			int i3 = 0;
			do
			{
				int key;
				switch(i3 % 7)
				{
				case 0:
					key = 90;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 103;
					break;
				case 4:
					key = 29;
					break;
				case 5:
					key = 34;
					break;
				default:
					key = 116;
					break;
				}
				ac[i3] = (char)(ac[i3] ^ (seed ^ key));
				i3++;
			} while(i3 < ac.length);
			as[j++] = new String(ac).intern();
			i1 += c;
			if(i1 < k)
			{
				c = s.charAt(i1);
				continue;
			}
			if(lastPart)
				break;
			s = "";
			k = "".length();
			c = '\u0003';
			i1 = -1;
			seed = 63;
			lastPart = true;
		}
		codec16 = as;
		rootTag = codec16[4];
	}
	
	public SignedMessageBuilder getHeader() {
		return this.header;
	}

	public Trailer getFooter() {
		return this.footer;
	}

	public void setHeader(SignedMessageBuilder header) {
		this.header = header;
	}

	public void setFooter(Trailer footer) {
		this.footer = footer;
	}

	public byte[] toBytes(String currentNsUri, String nsPrefix)
			{
		XmlWriter xw = new XmlWriter(currentNsUri, nsPrefix);
		
		xw.writePrefixed(codec16[2], valid);
		if(header != null) {
			xw.writeRawBytes(header.buildMessage(currentNsUri + "", nsPrefix));
		}
		if(footer != null)
			xw.writeRawBytes(footer.build(currentNsUri + "", nsPrefix));

		xw.writeOpenTag(codec16[4]);

		return xw.getOutput();
	}

	public static Envelope2 parse(Node node) 
			throws XmlEngineException {
		Envelope2 envelope = new Envelope2();
		envelope.setNode(node);
		NodeList nodelist = node.getChildNodes();
		
		// reading stops at the first recognised child element
		for(int i = 0; i < nodelist.getLength(); i++)
		{
			String localName = nodelist.item(i).getLocalName();
			if(localName == null)
				continue;
			if(localName.equals(codec16[3])) {
				SignedMessageBuilder signedMessageBuilder = SignedMessageBuilder.parse(nodelist.item(i));
				envelope.setHeader(signedMessageBuilder);
				break;
			}
			if(nodelist.item(i).getLocalName().equals(codec16[1])) {
				Trailer trailer = Trailer.parse(nodelist.item(i));
				envelope.setFooter(trailer);
				break;
			}
		}
		if(nodelist.getLength() == 0)
			throw new XmlEngineException(codec16[0]);
		return envelope;
	}

}
