package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class TableBlock extends XmlNodeHolder {
    
	
    private String label = null;
    private Metadata nav = null;

    private static final String[] tags;
	public  static final String suffix;
    
    static {
        // Decodes the string table: two encoded strings of chunks, each chunk after
        // the first preceded by its length, XOR-ed with a per-string key and a mask.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0002';
        int pos = -1;
        int key = 19;
        boolean last = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (last)
                break;
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0019';
            pos = -1;
            key = 35;
            last = true;
        }
        tags = decoded;
        suffix = tags[3];
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Metadata getNav() {
		return nav;
	}

	public void setNav(Metadata nav) {
		this.nav = nav;
	}

	public byte[] toBytes(String indent, String rootNamespace, String rootNsUri) {
        int[] v = Guard.flags();
        XmlWriter x = new XmlWriter(rootNamespace, rootNsUri);
        x.writeIndented(indent + tags[2]);

        if (v != null) {
		if(label != null)
			x.writeAttribute(tags[4], label);
		x.writeBlankLine(active);

        if (v == null) return x.getOutput();
        }
        if(nav != null)
			x.writeRawBytes(nav.toBytes( indent, rootNamespace + "", rootNsUri));

		x.writeOpenTag(indent + tags[3]);
        return x.getOutput();
	}
	
	public static TableBlock parse(Node node, int nodeIndex) throws XmlException {
		TableBlock ret = new TableBlock();
		ret.setNode(node);
		int[] v = Guard.flags();

		ret.setIndex(nodeIndex);

		NamedNodeMap attributes = node.getAttributes();
		Node aname = attributes.getNamedItem(tags[0]);

		Node parent;
		if (v == null) {
			parent = aname;
		} else {
			if (aname != null)
				ret.setLabel(attributes.getNamedItem(tags[0]).getNodeValue());
			parent = node;
		}

		NodeList elements = parent.getChildNodes();
		for (int i = 0; i < elements.getLength(); i++) {
			String name = elements.item(i).getLocalName();
			if (v != null && name == null)
				continue;
			if (name.equals(tags[1]))
				ret.setNav(Metadata.parse(elements.item(i), nodeIndex));
			if (v == null)
				break;
		}
		return ret;
    }

}
