/*
 * Converts a document element to and from XML. parse reads the children of a DOM node and fills
 * the header, footer, summary or section list through the setters. serialize rebuilds the element
 * by splicing in the bytes that each non-null child produces. Both methods look up tag names in
 * the tags table, which the static initializer fills when the class loads. serialize passes
 * keyName and password unchanged to every child.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document3 extends XmlNodeBase
{
	/**
	 * Set from tags entry 1 at class load; serialize writes this entry last.
	 */
	public static final String ELEMENT_NAME;
	/**
	 * Set from tags entry 3, the entry parse matches for the section container.
	 */
	public static final String TEXT_NAME;
	
	private Header2 header;
	private Footer3 footer;
	private Summary summary;
	/**
	 * A null list writes no section container at all, while an empty list still writes the tags[8]
	 * and tags[3] entries with nothing between them.
	 */
	private ArrayList<Section> sections;
	
	/**
	 * Each child serializes with its own writer, and its output is appended raw in fixed order:
	 * header, footer, summary, then sections.
	 */
	public byte[] serialize(String keyName, String password) {
		XmlWriter xmlWriter = new XmlWriter(keyName, password);
				
		xmlWriter.writePrefixed(tags[7], valid);
				if (header != null) {
				xmlWriter.writeRawBytes(header.serialize(keyName, password));
				}
				if (footer != null) {
				xmlWriter.writeRawBytes(footer.serialize(keyName, password));
				}
				if (summary != null) {
				xmlWriter.writeRawBytes(summary.serialize(keyName, password));
				}
				if (sections != null) {
				xmlWriter.writePrefixed(tags[8], valid);
				// Null entries are skipped, so a list of [s1, null, s2] writes exactly two
				// sections.
				for (int i = 0; i < sections.size(); i++) {
					if (sections.get(i) != null) {
					xmlWriter.writeRawBytes(sections.get(i).serialize(keyName, password));
					}
				}
					xmlWriter.writeOpenTag(tags[3]);
				}
					xmlWriter.writeOpenTag(tags[1]);
		return xmlWriter.getOutput();
	}

	/**
	* Parses this element and it children from the given DOM Node.
	* Parsing stops at the first recognised child element.
	*/
	public static Document3 parse(Node node) throws XmlException
	{
		Document3 result = new Document3();
		
		NodeList nodeList = node.getChildNodes();
		if (nodeList.getLength() == 0) {
				// A node with no children at all, not even text, is rejected with an XmlException
				// built from tags[5].
				throw new XmlException(tags[5]);
				}		result.setNode(node);
		for (int i = 0; i < nodeList.getLength(); i++) {
			String nodeName = nodeList.item(i).getLocalName();
			// Non-element children such as whitespace text have a null local name and are skipped.
			if (nodeName == null) {
				continue;
			}
			/*Child nodes: Header*/
			boolean checkNode = nodeName.equals(tags[0]);
			if (checkNode) {
				Header2 tmpChild = Header2.parse(nodeList.item(i));
				result.setHeader(tmpChild);
				break;
			}
			/*Child nodes: Footer*/
			checkNode = nodeList.item(i).getLocalName().equals(tags[6]);
			if (checkNode) {
				Footer3 tmpChild = Footer3.parse(nodeList.item(i));
				result.setFooter(tmpChild);
				break;
			}
			/*Child nodes: Summary*/
			checkNode = nodeList.item(i).getLocalName().equals(tags[2]);
			if (checkNode) {
				Summary tmpChild = Summary.parse(nodeList.item(i));
				result.setSummary(tmpChild);
				break;
			}
			/*Child nodes: Sections + array*/
			checkNode = nodeList.item(i).getLocalName().equals(tags[3]);
			if (checkNode) {
				// result was just created and nothing has been set yet, so getSections is null
				// here and the list starts empty.
				ArrayList<Section> childList = new ArrayList<Section>();		
				if (result.getSections() != null) {
					childList.addAll(result.getSections());
				}
				NodeList nodeList2 = nodeList.item(i).getChildNodes();
				for (int j = 0; j < nodeList2.getLength(); j++) {
					String childName = nodeList2.item(j).getLocalName();
					if (childName == null) {
						continue;
					}
					// Only children named tags[4] become sections, and the inner break keeps just
					// the first one, so a container with three of them yields a one-element list.
					if (childName.equals(tags[4])) {
						Section tmpChild = Section.parse(nodeList2.item(j));
						childList.add(tmpChild);
						break;
					}
				}
				result.setSections(childList);
				break;
			}
		}
		return result;
	}
	
	public Header2 getHeader()
	{
		return header;
	}
	
	public void setHeader(Header2 header)
	{
		this.header = header ;
	}
	public Footer3 getFooter()
	{
		return footer;
	}
	
	public void setFooter(Footer3 footer)
	{
		this.footer = footer ;
	}
	public Summary getSummary()
	{
		return summary;
	}
	
	public void setSummary(Summary summary)
	{
		this.summary = summary ;
	}
	public ArrayList<Section> getSections()
	{
		return sections;
	}
	
	public void setSections(ArrayList<Section>  sections)
	{
		this.sections = sections;
	}
	private static final String[] tags;
	/* Decodes the tag names from two packed, XOR-masked blocks. */
	static {
		String[] decoded = new String[9];
		// count is shared across both blocks, so names from the second block follow those of the
		// first in the nine-entry array.
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 11, 16 };
		int[] blockKeys = { 62, 125 };
		int[] mask = { 25, 100, 81, 40, 46, 69, 89 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int dataLength = data.length();
			// The first part's length comes from firstLengths; each later part's length is read
			// from the character just before it.
			int partLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = data.substring(pos, pos + partLength).toCharArray();
				int index = 0;
				do {
					// The key for each character is the block key XORed with the mask entry at
					// index mod 7, so the mask repeats every seven characters.
					chars[index] = (char) (chars[index] ^ (blockKeys[block] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				// Interning lets decoded names share instances with equal string literals.
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= dataLength) {
					break;
				}
				partLength = data.charAt(pos);
			}
		}
		tags = decoded;
		ELEMENT_NAME = tags[1];
		TEXT_NAME = tags[3];
	}
}
