package pl.com.galmelix.xml.group;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.SignatureToCreate;

public class ItemNode extends XmlReaderBase{
	
	private static final String[] S = decodeStrings();
	
	public static final String elementTag = S[2];
	
	private String name = null;
	private XmlTableReader header = null;
	private SignatureToCreate body = null;

	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setBody(SignatureToCreate body) {
		this.body = body;
	}
	
	public SignatureToCreate getBody(){
		return this.body;
	}
	
	public void setHeader(XmlTableReader header) {
		this.header = header;
	}
	
	public XmlTableReader getHeader(){
		return this.header;
	}

	public byte[] serialize(String privKey, String iv){
		XmlWriter writer = new XmlWriter(privKey, iv);
		
		writer.writeIndented(S[4]);
		
		int i = XmlReaderBase.flagInverse();
		
		writer.writeAttribute(S[0], this.name);
		writer.writeBlankLine(valid);
		if(i == 0) {
			if(this.header != null)
				writer.writeRawBytes(this.header.build(privKey+"", iv));
			writer.writeRawBytes(this.body.encodeXML(privKey + "", iv));
		}
		if(this.handler != null)
			writer.writeRawBytes(this.handler.digest(privKey+"", iv));
		writer.writeOpenTag(elementTag);
		
		byte[] bs = writer.getOutput();
		
		if(i != 0)
			XmlNodeBase.setContext("");
		
		return bs;
	}

	public static ItemNode parse(Node xml) throws XmlException {
		
		Node atc = null;
		
		ItemNode ent = new ItemNode();
		ent.setNode(xml);
		
		int i = XmlReaderBase.flagInverse();
		
		NamedNodeMap attrs = xml.getAttributes();
		atc = attrs.getNamedItem(S[1]);
		Node source = atc;
		if(i == 0) {
			if(atc != null)
				ent.setName(attrs.getNamedItem(S[0]).getNodeValue());
			source = xml;
		}
		
		NodeList nl = source.getChildNodes();
		for(int j = 0; j < nl.getLength(); j++){
			if(i != 0)
				break;
			if(nl.item(j).getLocalName() != null){
				if(nl.item(j).getLocalName().equals(XmlTableReader.name)){
					ent.setHeader(XmlTableReader.parse(nl.item(j)));
					if(i == 0)
						continue; 
				}
				if(nl.item(j).getLocalName().equals(S[3])){
					ent.setBody(SignatureToCreate.decode(nl.item(j)));
					if(i == 0)
						continue;
				}
				if(nl.item(j).getLocalName().equals(S[6])){
					ent.setHandler(Document2.parse(nl.item(j)));
				}
			}
		}
		
		// a node without children is rejected
		
		if(nl.getLength() == 0)
			throw new XmlException(S[5]);
		
		return ent;
	}

	private static String[] decodeStrings() {
		String[] strings = new String[7];
		int count = decodeSegments("", '\u0002', 50, strings, 0);
		decodeSegments("", '6', 70, strings, count);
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
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
				n++;
			} while (n < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return count;
			length = data.charAt(pos++);
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 9;
			case 1:
				return 76;
			case 2:
				return 47;
			case 3:
				return 84;
			case 4:
				return 43;
			case 5:
				return 58;
			default:
				return 117;
		}
	}
	
	}
