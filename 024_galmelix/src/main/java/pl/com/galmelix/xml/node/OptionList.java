package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlListBase;
import pl.com.galmelix.xml.XmlWriter;

public class OptionList extends XmlListBase<ElementTypeE> {
	
	private static final String[] strings;
	public static final String elementName;
	
	static
	{
	String[] splits = new String[3];
	int j = 0;
	String data = "";
	int length = data.length();
	int separator = '\u0015';
	int seed = 5;
	int i = -1;
	while (true) {
		i++;
		char[] chars = data.substring(i, i + separator).toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 78;
	    		break;
	    	case 1:
	    		mask = 35;
	    		break;
	    	case 2:
				mask = 99;
	    		break;
	    	case 3:
				mask = 125;
	    		break;
	    	case 4:
				mask = 34;
	    		break;
	    	case 5:
				mask = 115;
	    		break;
	    	default:
				mask = 29;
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
	elementName = strings[2];
	}
	
	public OptionList() {
		super(new ElementTypeE());
	}
	
	public byte[] serialize(String ns, String iface, String encoding) {
		String[] s = NodeTools.getFlags();
		
		XmlWriter wr = new XmlWriter(iface, encoding);
		wr.writeLine(ns + strings[1], valid);
		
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
	
	public static OptionList parse(Node n, int index) throws XmlException {
		OptionList list = new OptionList();
		
		list.setNode(n);
		String[] s = NodeTools.getFlags();
		String ln;
		int i;
		NodeList nl;
		list.setIndex(index);
		
		nl = n.getChildNodes();
		i = 0;
		while (i < nl.getLength()) {
			ln = nl.item(i).getLocalName();
			
			if (s != null) {
				if (ln == null) {
					i++;
					continue;
				}
				ln = nl.item(i).getLocalName();
			}
			
			if (ln.equals(strings[0])) {
				ElementTypeE option = ElementTypeE.parse(nl.item(i), index);
				list.add(option);
			}
			i++;
			if (s == null)
				break;
		}
		
		return list;
	}
	
			

}
