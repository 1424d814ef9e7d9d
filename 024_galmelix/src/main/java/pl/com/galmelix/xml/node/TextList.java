package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlListBase;
import pl.com.galmelix.xml.XmlWriter;

public class TextList extends XmlListBase<ContainerElement> {

	private static final String[] strings;
	public static final String elementName;
	
	static
	{
	String[] splits = new String[3];
	int j = 0;
	String data = "";
	int length = data.length();
	int separator = '\b';
	int seed = 126;
	int i = -1;
	while (true) {
		i++;
		char[] chars = data.substring(i, i + separator).toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 125;
	    		break;
	    	case 1:
	    		mask = 65;
	    		break;
	    	case 2:
				mask = 38;
	    		break;
	    	case 3:
				mask = 26;
	    		break;
	    	case 4:
				mask = 116;
	    		break;
	    	case 5:
				mask = 112;
	    		break;
	    	default:
				mask = 28;
	    		break;
			}
			chars[k] = (char) (chars[k] ^ (seed ^ mask));
			k++;
		} while (k < chars.length);
		splits[j++] = new String(chars).intern();
		// each chunk is preceded by a character holding its length
		if ((i += separator) >= length)
			break;
		separator = data.charAt(i);
	}
	strings = splits;
	elementName = strings[1];
	}
	
	public TextList() {
		super(new ContainerElement());
	}
	
	public byte[] serialize(String ns, String iface, String encoding) {
		String[] s = NodeTools.getFlags();
		
		XmlWriter wr = new XmlWriter(iface, encoding);
		String mark = "";
		
		wr.writeLine(ns + strings[0], valid);
		
		String s2;
		int i = 0;
		while (i < items.size())  {		
			s2 = iface + mark;
			wr.writeRawBytes(items.get(i).serialize(ns, s2, encoding));
			i++;
			if (s == null)
				return wr.getOutput();
		}
		
		wr.writeOpenTag(ns + strings[1]);
		
		return wr.getOutput();
	}
	
	public static TextList parse(Node n, int index) throws XmlException {
		String[] s = NodeTools.getFlags();
		TextList list = new TextList();
		
		list.setNode(n);
		String ln;
		int i;
		NodeList nl;
		Node node;
		list.setIndex(index);
		
		nl = n.getChildNodes();
		i = 0;
		while (i < nl.getLength()) {
			node = nl.item(i);
			ln = node.getLocalName();
			
			if (s != null) {
				if (ln == null) {
					i++;
					continue;
				}
				ln = nl.item(i).getLocalName();
			}
			
			if (ln.equals(strings[2])) {
				ContainerElement container = ContainerElement.parse(nl.item(i), index);
				list.items.add(container);
			}
			i++;
			if (s == null)
				break;
		}
		
		return list;
	}
	
	

}
