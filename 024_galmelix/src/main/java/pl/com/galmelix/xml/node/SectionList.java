package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlListBase;
import pl.com.galmelix.xml.XmlWriter;

public class SectionList extends XmlListBase<ElementTypeA> {

	private static final String[] strings;
	public static final String elementName;
	
	static
	{
	String[] splits = new String[4];
	int j = 0;
	String data = "";
	int length = data.length();
	int separator = '4';
	int seed = 76;
	boolean lastBlock = false;
	int i = -1;
	while (true) {
		i++;
		char[] chars = data.substring(i, i + separator).toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 72;
	    		break;
	    	case 1:
	    		mask = 52;
	    		break;
	    	case 2:
				mask = 24;
	    		break;
	    	case 3:
				mask = 6;
	    		break;
	    	case 4:
				mask = 12;
	    		break;
	    	case 5:
				mask = 72;
	    		break;
	    	default:
				mask = 18;
	    		break;
			}
			chars[k] = (char) (chars[k] ^ (seed ^ mask));
			k++;
		} while (k < chars.length);
		splits[j++] = new String(chars).intern();
		// each chunk is preceded by a character holding its length
		if ((i += separator) < length) {
			separator = data.charAt(i);
			continue;
		}
		if (lastBlock)
			break;
		// the remaining strings come from a second block with another seed
		data = "";
		length = data.length();
		separator = '\u0017';
		seed = 101;
		i = -1;
		lastBlock = true;
	}
	strings = splits;
	elementName = strings[2];
	}
	
	public SectionList() {
		super(new ElementTypeA());
	}
	
	public byte[] serialize(String ns, String iface, String encoding) {
		String[] s = NodeTools.getFlags();
		XmlWriter wr = new XmlWriter(iface, encoding);
		wr.writeLine(ns + strings[3], valid);
		
		int i = 0;
		while (i < items.size())  {
			wr.writeRawBytes(items.get(i).serialize(ns, iface + "", encoding));
			i++;
			if (s == null)
				return wr.getOutput();
		}
		
		wr.writeOpenTag(ns + strings[2]);
		
		return wr.getOutput();
	}
	
	
	public static SectionList parse(Node n, int index) throws XmlException {
		SectionList list = new SectionList();
		String[] s = NodeTools.getFlags();
		
		list.setNode(n);
		list.setIndex(index);
		
		NodeList nl = n.getChildNodes();
		int i = 0;
		while (i < nl.getLength())  {
			if (s == null)
				break;
			
			String ln = nl.item(i).getLocalName();
			
			if (ln != null) {
				ln = nl.item(i).getLocalName();
				if (ln.equals(strings[1])) {
					ElementTypeA instance = ElementTypeA.parse(nl.item(i), index);
					list.items.add(instance);
				}
			}
			i++;
		}
		
		try {
			if (nl.getLength() == 0)
				throw new XmlException(strings[0]);
		} catch (XmlException e) { throw e; }
		
		return list;
	}
	
	

}
