/*
 * ContentBlock maps one XML element to an object and back: an optional label attribute plus
 * optional Meta, Body2 and Scripts children. parse reads the label attribute, then scans the child
 * elements by local name and hands each match to that type's own parse, passing the same
 * nodeIndex. toBytes writes the start tag and the label, then the bytes of each child that is
 * present, in the order meta, body, scripts, and ends with the suffix text. Element and attribute
 * names come from the tags table, which the static initializer fills. Both methods branch on
 * whether Guard.flags() returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ContentBlock extends XmlNodeHolder {
	
    /**
     * Written as an attribute only when non-null; parse sets it only if the attribute exists.
     */
    private String label = null;
    private Meta meta = null;
    private Body2 body = null;
    private Scripts scripts = null;

    /**
     * Filled once by the static initializer; parse and toBytes use its entries by index as element
     * and attribute names, and suffix is the same text as tags[0].
     */
    private static final String[] tags;
	public  static final String suffix;
    
    static {
        // Decodes the string table: two encoded strings of chunks, each chunk after
        // the first preceded by its length, XOR-ed with a per-string key and a mask.
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0017';
        int pos = -1;
        int key = 48;
        boolean last = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                // The mask repeats every 7 characters, so for example the character at j = 8 uses
                // j % 7 = 1 and is XOR-ed with key ^ 63.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, pos lands on the length character of the next chunk, and the loop's
            // pos++ steps past it; with a first chunk of 23 characters, the length is read at
            // index 23 and the next chunk starts at 24.
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The second string is decoded with key 82, and its strings go into the same array
            // after those from the first.
            if (last)
                break;
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0017';
            pos = -1;
            key = 82;
            last = true;
        }
        tags = decoded;
        suffix = tags[0];
    }
    
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public Body2 getBody() {
		return body;
	}

	public void setBody(Body2 body) {
		this.body = body;
	}

	public Scripts getScripts() {
		return scripts;
	}

	public void setScripts(Scripts scripts) {
		this.scripts = scripts;
	}

	public byte[] toBytes(String indent, String rootNamespace, String rootNsUri) {
        int[] v = Guard.flags();
        XmlWriter x = new XmlWriter(rootNamespace, rootNsUri);
        x.writeIndented(indent + tags[5]);

        if (v != null) {
		if(label != null)
			x.writeAttribute(tags[3], label);
		x.writeBlankLine(active);
        }

        if (v != null) {
		// Each child writes its own bytes with the same indent and namespace arguments.
		if(meta != null)
			x.writeRawBytes(meta.toBytes( indent, rootNamespace + "", rootNsUri));

		if(body != null)
			x.writeRawBytes(body.toBytes( indent, rootNamespace + "", rootNsUri));
        }

		if(scripts != null)
			x.writeRawBytes(scripts.toBytes( indent, rootNamespace + "", rootNsUri));

		x.writeOpenTag(indent + tags[0]);
        return x.getOutput();
	}
	
	public static ContentBlock parse(Node node, int nodeIndex) throws XmlException {
		ContentBlock ret = new ContentBlock();
		ret.setNode(node);
		ret.setIndex(nodeIndex);
		int[] v = Guard.flags();

		NamedNodeMap attributes = node.getAttributes();
		// Returns null when the attribute is absent, and then label stays null.
		Node aname = attributes.getNamedItem(tags[1]);

		Node parent;
		if (v == null) {
			parent = aname;
		} else {
			if (aname != null)
				ret.setLabel(attributes.getNamedItem(tags[1]).getNodeValue());
			parent = node;
		}

		NodeList elements = parent.getChildNodes();
		// If a name occurs more than once, each later match replaces the earlier one, so the last
		// one wins.
		for (int i = 0; i < elements.getLength(); i++) {
			String name = elements.item(i).getLocalName();
			// Children without a local name, such as text nodes, are skipped.
			if (v != null && name == null)
				continue;
			boolean matches = name.equals(tags[4]);
			if (v != null) {
				if (matches)
					ret.setMeta(Meta.parse(elements.item(i), nodeIndex));
				// Each child is tested against all three names in turn, so the Meta, Body2 and
				// Scripts checks do not depend on one another.
				matches = elements.item(i).getLocalName().equals(tags[6]);
				if (matches)
					ret.setBody(Body2.parse(elements.item(i), nodeIndex));
				matches = elements.item(i).getLocalName().equals(tags[2]);
			}
			if (matches)
				ret.setScripts(Scripts.parse(elements.item(i), nodeIndex));
			if (v == null)
				break;
		}
		return ret;
    }

}
