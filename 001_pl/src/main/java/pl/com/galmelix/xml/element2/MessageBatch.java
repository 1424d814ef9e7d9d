package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MessageBatch extends NodeBase {
	
	public static final String rootTag;
	
	private List<ContentPart> items = new ArrayList();
	private static final String strings[];
	
	// Decodes the string table: each chunk is preceded by its length and XOR-ed with a seed and a 7-value key
	static 
	{
		String as[] = new String[6];
		int j = 0;
		String s = "";
		int k = "".length();
		char c = '\r';
		int seed = 10;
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
					key = 117;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 10;
					break;
				case 4:
					key = 69;
					break;
				case 5:
					key = 83;
					break;
				default:
					key = 21;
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
			c = '\u000f';
			i1 = -1;
			seed = 51;
			lastPart = true;
		}
		strings = as;
		rootTag = strings[2];
	}
	
	public List<ContentPart> getItems() {
		return this.items;
	}

	public void setItems(List<ContentPart> items) {
		this.items = items;
	}


	public byte[] toBytes(String currentNsUri, String nsPrefix)
			 {
		XmlWriter xw = new XmlWriter(currentNsUri, nsPrefix);

		xw.writeText(StringUtils.replace(strings[1], strings[4], nsPrefix), true);
		xw.writePrefixed(strings[5], valid);
		for(int i = 0; i < items.size(); i++) 
			xw.writeRawBytes(items.get(i).toBytes(currentNsUri, nsPrefix));

		xw.writeOpenTag(strings[2]);

		return xw.getOutput();
	}

	public static MessageBatch parse(Node node)
			throws XmlEngineException, XmlException {
		MessageBatch messageBatch = new MessageBatch();
		messageBatch.setNode(node);
		NodeList nodelist = node.getChildNodes();
		for(int i = 0; i < nodelist.getLength(); i++) 
		{
			String localName = nodelist.item(i).getLocalName();
			if(localName == null)
				continue;
			if(localName.equals(strings[0])) {
				ContentPart element = ContentPart.fromNode(nodelist.item(i));
				messageBatch.items.add(element);
			}
		}
		if(nodelist.getLength() == 0)
			throw new XmlEngineException(strings[3]);
		return messageBatch;
	}

}
