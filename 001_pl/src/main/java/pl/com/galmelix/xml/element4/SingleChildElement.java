/*
 * Wraps at most one Detail child and an optional string value, read from and written to XML in the
 * same way as ListElement2. parse scans the node's children for one whose local name matches and
 * parses it with Detail.parse. serialize writes the opening text, the attribute, the child's bytes
 * and then the closing tag. When RegistryElement.getRegistry() returns null, serialize stops after
 * the opening text and parse scans the attribute node's children instead.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class SingleChildElement extends NodeBase {
	/**
	 * Set from the last table entry, which serialize also writes as the closing tag.
	 */
	public static final String tagName;
	
	private String value = null;
	/**
	 * Must be set before serialize runs with a registry, because its serialize is called without a
	 * null check.
	 */
	private Detail child = null;

	/**
	 * Entries by index: 0 is the attribute written, 1 is the opening text, 2 is the child name, 3
	 * is the attribute read, and 4 is the closing tag.
	 */
	private static final String[] strings;
	
	// decodes the packed string table: chunks are XOR-ed with a salt and a 7-step key
	static
	{
		final String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 2;
		int offset = -1;
		int salt = 36;
		boolean lastPart = false;
		while (true)
		{
			offset++;
			final char[] arrayOfChar = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int c1;
				switch (i % 7)
				{
				case 0:
					c1 = 21;
					break;
				case 1:
					c1 = 93;
					break;
				case 2:
					c1 = 125;
					break;
				case 3:
					c1 = 41;
					break;
				case 4:
					c1 = 30;
					break;
				case 5:
					c1 = 30;
					break;
				default:
					c1 = 8;
					break;
				}
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ (salt ^ c1));
				i++;
			} while (i < arrayOfChar.length);
			decoded[count++] = new String(arrayOfChar).intern();
			offset += chunkLength;
			if (offset < packedLength)
			{
				// the next chunk length is stored just before the chunk
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) break;
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 2;
			offset = -1;
			salt = 40;
		}
		strings = decoded;
		tagName = strings[4];
	}
	
	public Detail getChild() {
		return child;
	}
	
	public void setChild(Detail child) {
		this.child = child;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public byte[] serialize(final String indentifier, final String indentation, final String encoding){
		final NodeBase[] registry = RegistryElement.getRegistry();
		final XmlWriter xmlWriter = new XmlWriter(indentation, encoding);
		xmlWriter.writeIndented(indentifier + strings[1]);
		// With no registry, only the opening text is returned, with no attribute, child or closing
		// tag.
		if (registry == null) return xmlWriter.getOutput();
		
		if(value != null) xmlWriter.writeAttribute(strings[0], value);
		xmlWriter.writeBlankLine(valid);
		
		xmlWriter.writeRawBytes(child.serialize(indentifier, (indentation + new StringBuilder()), encoding));
		
		xmlWriter.writeOpenTag(indentifier + strings[4]);
		
		return xmlWriter.getOutput();
	}
	
	public static SingleChildElement parse(final Node node, final int index1) throws XmlEngineException {
		final SingleChildElement singleChildElement = new SingleChildElement();
		singleChildElement.setNode(node);
		singleChildElement.setIndex(index1);
		final NodeBase[] registry = RegistryElement.getRegistry();
		NamedNodeMap attributes = node.getAttributes();
		// The same name is both checked and read, so the value is set only when that attribute is
		// present.
		Node attrValue = attributes.getNamedItem(strings[3]);
		final Node root;
		if (registry != null) {
            if (attrValue != null) singleChildElement.setValue(attributes.getNamedItem(strings[3])
                    .getNodeValue());
            root = node;
        } else {
            root = attrValue;
        }
		final NodeList nodesList = root.getChildNodes();
		int i = 0;
		// without a registry the first child is read before the bounds check
		boolean checkBounds = registry != null;
		// Example with a registry and children [text, match, match]: at i=0 the null name is
		// skipped, and at i=1 a Detail is parsed and returned at once, so the second match is
		// ignored. If nothing matches, the loop ends at i == length and returns with a null child,
		// with no error.
		while (true) {
			String nodeName;
			if (checkBounds) {
				if (i < nodesList.getLength()) {
					checkBounds = false;
					continue;
				}
				if (registry != null) return singleChildElement;
				nodeName = nodesList.item(i)
						.getLocalName();
			} else {
				nodeName = nodesList.item(i)
						.getLocalName();
				if (registry != null) {
					if (nodeName == null) {
						i++;
						checkBounds = true;
						continue;
					}
					nodeName = nodesList.item(i)
							.getLocalName();
				}
			}
			if (nodeName.equals(strings[2])) {
				final Detail child = Detail.parse(
						nodesList.item(i), index1);
				singleChildElement.setChild(child);
				// Without a registry the loop does not return on a match, so each later match
				// replaces the child and the last one wins.
				if (registry != null) return singleChildElement;
			}
			i++;
			checkBounds = true;
		}
	}
}
