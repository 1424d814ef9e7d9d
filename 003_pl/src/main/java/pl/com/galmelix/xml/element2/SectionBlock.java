package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class SectionBlock extends XmlNodeHolder {
	
    private String label = null;
    private FieldEncoder element = null;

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
        int key = 126;
        boolean last = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 32;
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
            chunkLength = '\u0002';
            pos = -1;
            key = 117;
            last = true;
        }
        tags = decoded;
        suffix = tags[2];
    }
	
	public FieldEncoder getElement() {
		return element;
	}

	public void setElement(FieldEncoder element) {
		this.element = element;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public byte[] toBytes(String indent, String rootNamespace, String rootNsUri) {
        int[] v = Guard.flags();
        XmlWriter x = new XmlWriter(rootNamespace, rootNsUri);
        x.writeIndented(indent + tags[1]);

        if (v != null) {
		if(label != null)
			x.writeAttribute(tags[3], label);

		x.writeBlankLine(active);
        x.writeRawBytes(element.toBytes( indent, rootNamespace + "", rootNsUri));
		x.writeOpenTag(indent + tags[2]);
        }
        return x.getOutput();
	}
	
	public static SectionBlock parse(Node node, int nodeIndex) throws XmlException {
		int[] v = Guard.flags();

		SectionBlock ret = new SectionBlock();
		ret.setNode(node);
		ret.setIndex(nodeIndex);

		NamedNodeMap attributes = node.getAttributes();
		Node aname = attributes.getNamedItem(tags[0]);

		Node parent;
		if (v == null) {
			parent = aname;
		} else {
			if (aname != null)
				ret.setLabel(attributes.getNamedItem(tags[3]).getNodeValue());
			parent = node;
		}

		NodeList elements = parent.getChildNodes();
		for (int i = 0; i < elements.getLength(); i++) {
			String name = elements.item(i).getLocalName();
			if (v != null && name == null)
				continue;
			if (name.equals(tags[4])) {
				ret.setElement(FieldEncoder.parse(elements.item(i), nodeIndex));
				if (v != null)
					return ret;
			}
			if (v == null)
				return ret;
		}
		return ret;
    }
}
