/*
 * Models an XML element that carries an optional target attribute and a single Rows child as its
 * content, with names taken from labels decoded in the static block. parse reads the attribute,
 * then returns as soon as the first matching child is parsed. serialize writes the start, the
 * attribute when it is set, the content and then tagName. As in the other model classes, the full
 * path runs only when ElementRegistry.getElements() returns null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Link extends XmlNodeBase {
	public static final String tagName;
	private String target = null;
	private Rows content = null;
	
	private static final String[] labels;
	static {
		final String[] names = new String[5];
		int counter = unpack("", 8, 35, names, 0);
		unpack("", 2, 58, names, counter);
		labels = names;
		tagName = labels[1];
	}

	// Decodes the length-prefixed chunks of an encoded blob into out, starting at index; returns the next free index.
	private static int unpack(String packed, int length, int key, String[] out, int index) {
		int[] mask = {30, 10, 42, 3, 118, 48, 118};
		int pos = 0;
		while(true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while(k < chars.length);
			out[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length())
				return index;
			length = packed.charAt(pos);
			pos++;
		}
	}


	public Rows getContent() {
		return content;
	}

	public void setContent(Rows content) {
		this.content = content;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public byte[] serialize(String prefix, String namespace, String indent) {
		XmlElement elements[] = ElementRegistry.getElements();
		XmlWriter writer = new XmlWriter(namespace, indent);
		// When the registry returns a non-null array, only this first write reaches the output.
		writer.writeIndented(prefix + labels[4]);
		if(elements == null) {
			if(target != null)
				writer.writeAttribute(labels[3], target);
			writer.writeBlankLine(valid);
			// The content is used without a null check, so it must be set before serializing.
			writer.writeRawBytes(content.serialize(prefix, namespace + "", indent));
			writer.writeOpenTag(prefix + labels[1]);
		}
		return writer.getOutput();
	}

	public static Link parse(Node element, int xmlVersion) throws XmlException {
		Link ret = new Link();
		ret.setNode(element);
		XmlElement elements[] = ElementRegistry.getElements();
		ret.setIndex(xmlVersion);
		NamedNodeMap attributes = element.getAttributes();
		Node node = attributes.getNamedItem(labels[2]);
		if(elements == null) {
			if(node != null)
				ret.setTarget(attributes.getNamedItem(labels[3]).getNodeValue());
			node = element;
		}
		NodeList nodes = node.getChildNodes();
		// Only the first child whose local name matches labels[0] is kept, because the method
		// returns right after parsing it; any later matches are ignored.
		for(int i = 0; i < nodes.getLength(); i++) {
			String nodeName = nodes.item(i).getLocalName();
			if(nodeName != null || elements != null)
				if(nodeName.equals(labels[0])) {
					Rows r = Rows.parse(nodes.item(i), xmlVersion);
					ret.setContent(r);
					if(elements == null)
						return ret;
				}
			if(elements != null)
				break;
		}

		// This line is reached with content still null when no child matches.
		return ret;
	}
}
