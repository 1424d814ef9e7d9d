/*
 * Maps an element to and from its DOM form, holding a name, an optional header section, a footer
 * list and an inherited handler. serialize reads the shared flag from XmlReaderBase, writes the
 * opening, the name attribute and, only when the flag is nonzero, the header and footer, then the
 * handler digest and the closing tag. It advances the flag only when a context is set. parse reads
 * flagInverse and walks child nodes only when that value is zero, choosing a setter by each
 * child's local name. Tag and attribute names come from the static table S.
 */
package pl.com.galmelix.xml.group;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementNode extends XmlReaderBase{

	/**
	 * S must stay above elementTag, since static fields initialize in textual order and elementTag
	 * reads S[2].
	 */
	private static final String[] S = decodeStrings();
	
	public static final String elementTag = S[2];
	
	private String name = null;
	private XmlSectionReader header = null;
	private XmlListReader footer = null;
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setHeader(XmlSectionReader header) {
		this.header = header;
	}
	
	public XmlSectionReader getHeader(){
		return this.header;
	}
	
	public void setFooter(XmlListReader footer) {
		this.footer = footer;
	}
	
	public XmlListReader getFooter(){
		return this.footer;
	}
	
	public byte[] serialize(String privKey, String iv){
		
		// This one flag value both decides whether the header and footer are written and is the
		// base for the later increment.
		int i = XmlReaderBase.getFlag();
		
		XmlWriter writer = new XmlWriter(privKey, iv);
		writer.writeIndented(S[4]);
		writer.writeAttribute(S[3], this.name);
		writer.writeBlankLine(valid);
		if(i != 0) {
			if(this.header != null)
				writer.writeRawBytes(this.header.build(privKey+"", iv));
			// The footer is written without a null check, so a nonzero flag requires a footer to
			// have been set.
			writer.writeRawBytes(this.footer.build(privKey+"", iv));
		}
		if(this.handler != null)
			writer.writeRawBytes(this.handler.digest(privKey+"", iv));
		writer.writeOpenTag(elementTag);

		byte[] bs = writer.getOutput();
		
		// For example, a flag of 0 becomes 1, but only when a context is present.
		if(XmlNodeBase.getContext() != null)
			XmlReaderBase.setFlag(i + 1);
		
		return bs;
	}

	public static ElementNode parse(Node xml) throws XmlException {

		int i = XmlReaderBase.flagInverse();
		
		ElementNode ent = new ElementNode();
		ent.setNode(xml);
		
		NamedNodeMap attrs = xml.getAttributes();
		Node atc = attrs.getNamedItem(S[1]);
		Node source = atc;
		// When i is zero, the name is read only if the S[1] attribute exists, and the children
		// come from the element itself. Otherwise the attribute node is the source.
		if(i == 0) {
			if(atc != null)
				ent.setName(attrs.getNamedItem(S[3]).getNodeValue());
			source = xml;
		}
		
		NodeList nl = source.getChildNodes();
		for(int j = 0; j < nl.getLength(); j++){
			
			if(i != 0)
				break;
			
			// Text and other nodes with no local name are skipped.
			if(nl.item(j).getLocalName() != null){
			
				if(nl.item(j).getLocalName().equals(XmlSectionReader.name)){
					ent.setHeader(XmlSectionReader.parse(nl.item(j)));
					if(i == 0)
						continue; 
				}
				if(nl.item(j).getLocalName().equals(XmlListReader.name)){
					ent.setFooter(XmlListReader.parse(nl.item(j)));
					if(i == 0)
						continue;
				}
				if(nl.item(j).getLocalName().equals(S[5])){
					ent.setHandler(Document2.parse(nl.item(j)));
				}
			}
		}
		
		// Only an element with no child nodes at all is rejected; text-only children pass.
		if(nl.getLength() == 0)
			throw new XmlException(S[0]);
		
		return ent;
	}

	private static String[] decodeStrings() {
		String[] strings = new String[6];
		// The second call starts at the count returned by the first, so together the calls fill
		// the table in order.
		int count = decodeSegments("", '1', 92, strings, 0);
		decodeSegments("", '\u0014', 117, strings, count);
		return strings;
	}

	/**
	 * Decodes XOR-encoded, length-prefixed segments into {@code out}, starting at {@code count}.
	 * The first segment's length is passed in; every later one is stored right before the segment.
	 */
	private static int decodeSegments(String data, int length, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				// Each char is XORed with key ^ mask(n), where the mask repeats every 7 positions;
				// with key 92 at n = 0 this is 92 ^ 58 = 102.
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
				n++;
			} while (n < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return count;
			// Each later segment's length is the char just before it, and pos skips past that
			// char.
			length = data.charAt(pos++);
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 58;
			case 1:
				return 40;
			case 2:
				return 38;
			case 3:
				return 22;
			case 4:
				return 49;
			case 5:
				return 122;
			default:
				return 92;
		}
	}
	
	}
