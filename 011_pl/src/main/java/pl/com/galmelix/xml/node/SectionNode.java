package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.tasks.SigningResult;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * An XML element with a text attribute, a body and a footer.
 */
public class SectionNode extends ParserConfig {
	
	private String text = null;
	private SectionParser body = null;
	private TableParser footer = null;

	/**
	 * The XML tag name.
	 */
	public final static String NAME;
	private final static String[] names = new String[6];
	static {
		// decodes the string table: each chunk is XOR-masked with a key and a seven-step table
		int[] m = { 0x1E, 0x2B, 0x5F, 0x41, 0x2F, 0x35, 0x4B };
		String a = "";
		int f = a.length();
		int e = 20;
		int d = 77;
		int c = -1;
		int i = 0;
		boolean last = false;
		
		while (true) {
			char[] bb = a.substring(++c, c + e).toCharArray();
			int h = 0;
			do {
				bb[h] = (char) (bb[h] ^ (d ^ m[h % 7]));
				h++;
			} while (h < bb.length);
			names[i++] = (new String(bb)).intern();
			if ((c += e) < f) {
				e = a.charAt(c);
				continue;
			}
			if (last) {
				break;
			}
			a = "";
			f = a.length();
			e = 2;
			c = -1;
			d = 12;
			last = true;
		}
		NAME = names[0];
	}
	
	/**
	 * The text attribute, or <code>null</code>.
	 */
	public String getText() {
		return text;
	}
	/**
	 * Sets the text attribute.
	 * @param text the text
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * The body, or <code>null</code>.
	 */
	public SectionParser getBody() {
		return body;
	}
	/**
	 * Sets the body.
	 * @param body the body
	 */
	public void setBody(SectionParser body) {
		this.body = body;
	}
	/**
	 * The footer, or <code>null</code>.
	 */
	public TableParser getFooter() {
		return footer;
	}
	/**
	 * Sets the footer.
	 * @param footer the footer
	 */
	public void setFooter(TableParser footer) {
		this.footer = footer;
	}
	
	public byte[] serialize(String indent, String eol){
		boolean d = (isDebugMode());
		XmlWriter writer = new XmlWriter(indent, eol);
		writer.writeIndented(names[2]);
		writer.writeAttribute(names[3], text);
		writer.writeBlankLine(valid);
		
		if(!d){
			if(body != null)
				writer.writeRawBytes(body.toBytes(indent+"", eol));
			writer.writeRawBytes(footer.toBytes(indent+"", eol));
		}
		
		if(store != null)
			writer.writeRawBytes(store.encodeXML(indent+"", eol));
		writer.writeOpenTag(names[0]);
		
		byte[] b = writer.getOutput();
		if(XmlNodeBase.getRegistry() == null) setDebugMode(!d);
		return b;
	}
	
	/**
	 * Parses an XML DOM node into a <code>SectionNode</code>.
	 * @param node an XML DOM node
	 * @return a new instance of <code>SectionNode</code>.
	 * @throws XmlException if the node has no child nodes.
	 */
	public static SectionNode parse(Node node) throws XmlException{
		boolean enabled = ParserConfig.isDebugMode();
		SectionNode section = new SectionNode();
		section.setNode(node);

		NamedNodeMap map = node.getAttributes();
		Node attr = (map.getNamedItem(names[4]));
		// with the flag off, the children of the attribute node are checked and nothing is read
		Node parent = attr;
		if(enabled){
			if(attr != null)
				section.setText(map.getNamedItem(names[4]).getNodeValue());
			parent = node;
		}
		
		// child elements
		NodeList nl = parent.getChildNodes();
		if(enabled){
			for (int k = 0; k < nl.getLength(); k++){
				String nn = nl.item(k).getLocalName();
				if(nn == null) continue;
				nn = nl.item(k).getLocalName();
				if(nn.equals(SectionParser.elementName)){
					section.setBody(SectionParser.parse(nl.item(k)));
					continue;
				}
				if(nl.item(k).getLocalName().equals(TableParser.elementName)){
					section.setFooter(TableParser.parse(nl.item(k)));
					continue;
				}
				if(nl.item(k).getLocalName().equals(names[5]))
					section.setStore(SigningResult.decode(nl.item(k)));
			}
		}
		
		if(nl.getLength() == 0)
			throw new XmlException(names[1]);

		return section;
	}
}
