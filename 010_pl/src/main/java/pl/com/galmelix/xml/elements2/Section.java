/*
 * Converts a section element, with an optional heading and content, to and from XML. parse checks
 * that the DOM node has children, records the node, and stores only the first heading or content
 * child it recognises. serialize writes tags[1], then the heading and content bytes, then tags[2].
 * The tag names come from the tags table filled by the static initializer.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase
{
	/**
	 * Set from tags entry 2, the entry serialize writes last.
	 */
	public static final String ELEMENT_NAME;
	
	private Heading heading;
	private Content content;
	
	/**
	 * Heading bytes always come before content bytes, and a null child is left out, so a section
	 * with neither child writes only the two tag entries.
	 */
	public byte[] serialize(String keyName, String password) {
		XmlWriter xmlWriter = new XmlWriter(keyName, password);
		
		xmlWriter.writePrefixed(tags[1], valid);
				if (heading != null) {
				xmlWriter.writeRawBytes(heading.serialize(keyName, password));
				}
				if (content != null) {
				xmlWriter.writeRawBytes(content.serialize(keyName, password));
				}
					xmlWriter.writeOpenTag(tags[2]);
		return xmlWriter.getOutput();
	}

	/**
	* Parses this element and it children from the given DOM Node.
	* Parsing stops at the first recognised child element.
	*/
	public static Section parse(Node node) throws XmlException
	{
		Section result = new Section();
		
		NodeList nodeList = node.getChildNodes();
		if (nodeList.getLength() == 0) {
				// An empty node is rejected with an XmlException built from tags[0] before setNode
				// is called.
				throw new XmlException(tags[0]);
				}		result.setNode(node);
		for (int i = 0; i < nodeList.getLength(); i++) {
			String nodeName = nodeList.item(i).getLocalName();
			if (nodeName == null) {
				continue;
			}
			/*Child nodes: Heading*/
			boolean checkNode = nodeName.equals(tags[4]);
			if (checkNode) {
				Heading tmpChild = Heading.parse(nodeList.item(i));
				result.setHeading(tmpChild);
				break;
			}
			/*Child nodes: Content*/
			checkNode = nodeList.item(i).getLocalName().equals(tags[3]);
			if (checkNode) {
				Content tmpChild = Content.parse(nodeList.item(i));
				result.setContent(tmpChild);
				break;
			}
		}
		return result;
	}
	
	public Heading getHeading()
	{
		return heading;
	}
	
	public void setHeading(Heading heading)
	{
		this.heading = heading ;
	}
	public Content getContent()
	{
		return content;
	}
	
	public void setContent(Content content)
	{
		this.content = content ;
	}
	private static final String[] tags;
	/* Decodes the tag names from two packed, XOR-masked blocks. */
	static {
		// Five names in total are decoded from the two blocks, in block order.
		String[] decoded = new String[5];
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 47, 14 };
		int[] blockKeys = { 118, 73 };
		int[] mask = { 109, 19, 79, 27, 116, 108, 84 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int dataLength = data.length();
			// Each block's first part length comes from firstLengths; after that, the next length
			// is the character that follows each part.
			int partLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = data.substring(pos, pos + partLength).toCharArray();
				int index = 0;
				do {
					// Each character is XORed with the block key combined with the mask entry at
					// index mod 7.
					chars[index] = (char) (chars[index] ^ (blockKeys[block] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= dataLength) {
					break;
				}
				partLength = data.charAt(pos);
			}
		}
		tags = decoded;
		ELEMENT_NAME = tags[2];
	}
}
