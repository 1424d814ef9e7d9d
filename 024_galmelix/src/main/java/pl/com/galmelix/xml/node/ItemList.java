package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlListBase;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends XmlListBase<ElementTypeJ> {
	
	private static final String[] strings;
	public static final String elementName;
	
	static {
		String[] splits = new String[4];
		int j = 0;
		String data = "";
		int length = data.length();
		int separator = '*';
		int seed = 84;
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
					mask = 30;
		    		break;
		    	case 1:
		    		mask = 49;
		    		break;
		    	case 2:
					mask = 10;
		    		break;
		    	case 3:
					mask = 10;
		    		break;
		    	case 4:
					mask = 83;
		    		break;
		    	case 5:
					mask = 81;
		    		break;
		    	default:
					mask = 34;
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
			separator = '\u0003';
			seed = 101;
			i = -1;
			lastBlock = true;
		}
		strings = splits;
		elementName = strings[1];
	}

	public ItemList() {
		super(new ElementTypeJ());
	}

	public byte[] serialize(String iface, String element, String indent) {
		XmlWriter wr = new XmlWriter(element, indent);
		wr.writeLine(iface + strings[3], valid);
		String[] flags = NodeTools.getFlags();
		String mark = "";
		
		int i = 0;
		String s;
		while (i < items.size())  {			
			s = element + mark;
			wr.writeRawBytes(items.get(i).serialize(iface, s, indent));
			i++;
			if (flags == null)
				return wr.getOutput();
		} 	
		wr.writeOpenTag(iface + strings[1]);
		
		return wr.getOutput();
	}

	public static ItemList parse(Node n, int index) throws XmlException {
		ItemList list = new ItemList();
		
		list.setNode(n);
		String ln;
		int i;
		NodeList nl;
		list.setIndex(index);
		String[] s = NodeTools.getFlags();
		
		nl = n.getChildNodes();
		i = 0;
		while (i < nl.getLength()) {
			if (s == null)
				break;
			
			ln = nl.item(i).getLocalName();
			
			if (ln != null) {
				ln = nl.item(i).getLocalName();
				if (ln.equals(strings[2])) {
					ElementTypeJ instance = ElementTypeJ.parse(nl.item(i), index);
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
