/*
 * Converts a document header element between a DOM node and serialized bytes, holding an id, an
 * optional paragraph, a cipher part and the inherited handler. parseHeader reads the id attribute
 * and hands each recognized child to Paragraph, CipherParser or Handler2, and readBytes writes
 * them back through an XmlWriter. Children are handled only while the shared registry from
 * getRegistry is non-null. Tag and attribute names come from the strings table that the static
 * initializer decodes.
 */
package pl.com.galmelix.xml.model.document;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements.CipherParser;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.binding.Handler2;
import pl.com.galmelix.xml.envelope.Paragraph;
import pl.com.galmelix.xml.envelope.XmlContext;

public class Header extends XmlContext{

	public final static String ROOT_TAG;
	
	private String id = null;
	
	private Paragraph paragraph = null;
	
	private CipherParser cipher = null;
	
	private static final String[] strings;

	// decodes the encoded string constants of this class
	static {
		int index = 0;
		String[] temp = new String[7];
		String source = "";
		int length = source.length();
		char chunkLength = '\u0019';
		int start = -1;
		int key = 99;
		boolean lastPart = false;

		while (true) {
			start++;
			// Each chunk starts one past the length character before it, and the character after
			// the chunk sets the next chunk's length.
			char[] data = source.substring(start, start + chunkLength).toCharArray();
			int offset = 0;
			do {
				// Each character is XORed with key and with a mask that cycles every seven
				// offsets; for example offset 7 gives pos 0 and mask 63.
				int pos = offset % 7;
				data[offset] ^= key ^ (pos == 0 ? 63
					: pos == 1 ? 94
					: pos == 2 ? 25
					: pos == 3 ? 103
					: pos == 4 ? 12
					: pos == 5 ? 41 : 8);
				offset++;
			} while (offset < data.length);

			temp[index++] = new String(data).intern();

			start += chunkLength;
			if (start < length) {
				chunkLength = source.charAt(start);
				continue;
			}
			if (lastPart)
				break;

			// second encoded part, decoded with another key
			source = "";
			// The second part keeps the same starting chunk length as the first, and lastPart
			// makes it the final part.
			length = source.length();
			chunkLength = '\u0019';
			start = -1;
			key = 71;
			lastPart = true;
		}

		strings = temp;
		ROOT_TAG = strings[5];
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public CipherParser getCipher() {
		return cipher;
	}

	public void setCipher(CipherParser cipher) {
		this.cipher = cipher;
	}
	
	public Paragraph getParagraph() {
		return paragraph;
	}
	

	public void setParagraph(Paragraph paragraph) {
		this.paragraph = paragraph;
	}

	
	
	public byte[] readBytes(String prefix, String postfix) {
		
		XmlWriter writer = new XmlWriter(prefix, postfix);
		
		writer.writeIndented(strings[0]);
		AbstractXmlNode[] reg = getRegistry();
		writer.writeAttribute(strings[2], id);
		writer.writeBlankLine(dirty);
		if (reg != null) {
			if (paragraph != null)
			writer.writeRawBytes(paragraph.readBytes(prefix + "", postfix));
			// The cipher output goes right after the optional paragraph and before the handler.
			writer.writeRawBytes(cipher.compute(prefix + "", postfix));
		}
		if (handler != null)
			writer.writeRawBytes(handler.readBytes(prefix + "", postfix));
		writer.writeOpenTag(strings[5]);

		byte[] result = writer.getOutput();
		
		// With no registry, serializing also changes the static base URI that AbstractXmlNode
		// shares with other nodes.
		if (reg == null) AbstractXmlNode.setBaseUri("");
					
		return result;
	}
	public static Header parseHeader(Node node) throws XmlException {
		Header header = new Header();
		header.setNode(node);
		NamedNodeMap nm = node.getAttributes();
		
		AbstractXmlNode[] reg = getRegistry();
		
		Node id = nm.getNamedItem(strings[1]);
		// without a registry the children of the id attribute are used and not parsed
		Node parent = id;
		if (reg != null) {
			if (id != null)
				header.setId(nm.getNamedItem(strings[2]).getNodeValue());
			parent = node;
		}
		NodeList chl = parent.getChildNodes();
		if (reg != null) {
			// Children without a local name are skipped, and a repeated tag overwrites the value
			// that an earlier one set.
			for (int i = 0; i < chl.getLength(); i++) {
				
				String element = chl.item(i).getLocalName();
				if (element == null)
					continue;
				element = chl.item(i).getLocalName();
				
				if (element.equals(Paragraph.paragraphTag))
					header.setParagraph(Paragraph.parseParagraph(chl.item(i)));
				else
					if (chl.item(i).getLocalName().equals(strings[6]))
					header.setCipher(CipherParser.parse(chl.item(i)));
				else
					if (chl.item(i).getLocalName().equals(strings[4]))
					header.setHandler(Handler2.parse(chl.item(i)));
			}
		}
		
		// Parsing fails when the chosen parent has no child nodes, whether or not a registry
		// exists.
		if ( chl.getLength()== 0)
			throw new XmlException(strings[3]);
		return header;
	}
}
