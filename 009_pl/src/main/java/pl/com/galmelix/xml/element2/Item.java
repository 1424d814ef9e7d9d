/*
 * Reads and writes an element made of a signature, a body and an optional HeaderList footer. The
 * body is either a list of Reference entries or a single Payload header. parse walks the child
 * elements and sends each one to the matching parser by its local name, collecting references in
 * document order. serialize writes the opening tag, the signature, then the references if a list
 * exists or else the header, then the footer and a closing tag. Child parsing depends on
 * Counter.value() being 0, while the serialized body depends on Counter.nextValue() being nonzero.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends AbstractXmlNode {

	/**
	 * Set to tagNames[0], the string serialize ends the element with.
	 */
	public static final String CLOSE_TAG;
	private Signature signature = null;
	/**
	 * An untyped list whose entries serialize casts to Reference; it stays null unless parse found
	 * at least one reference.
	 */
	private ArrayList items = null;
	private Payload header = null;
	private HeaderList footer = null;
    private static final String [] tagNames;
	

	public Item() {
	}
	
	public Payload getHeader() {
		return header;
	}
	
	public void setHeader(Payload header) {
		this.header = header;
	}	

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	public HeaderList getFooter() {
		return footer;
	}

	public void setFooter(HeaderList footer) {
		this.footer = footer;
	}
	
	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}		

	
	public byte[] serialize(String indent, String charSet, String soapVersion) {
		// Unlike parse, this uses nextValue; the body is written only when the result is nonzero.
		int tag = Counter.nextValue();
		XmlWriter writer = new XmlWriter(charSet, soapVersion);
		writer.writeDeclaration(indent + tagNames[6], valid);
		
		// The signature is always written first, before any body.
		byte[] bytes = signature.serialize(indent, charSet + "", soapVersion);
		writer.writeRawBytes(bytes);

		if(tag!=0) {
			// A non-null reference list takes precedence, so the header is written only when items
			// is null.
			if(items!=null) {
				for(int i=0; i<items.size(); i++) {
					writer.writeRawBytes(((Reference)items.get(i)).serialize(indent, charSet + "", soapVersion));
				}
			} else {
				writer.writeRawBytes(header.serialize(indent, charSet + "", soapVersion));
			}
		}

		// The footer is optional and comes last, just before the closing tag.
		if(footer != null) {
			writer.writeRawBytes(footer.serialize(indent, charSet + "", soapVersion));
		}
		writer.writeOpenTag(indent + tagNames[0]);		
		return writer.getOutput();
	}
	
	static {
		final String[] str4 = new String[7];
		int j=0;
		// tag names are packed in two strings of length-prefixed, xor-encoded parts
		String s="";
		int j7=s.length();
		char c1=(char)24;
		int l=-1;
		int j4=96;
		boolean second=false;
		while(true) {
			l++;
			char ac2[]=s.substring(l, l+c1).toCharArray();
			int k4=0;
			do {
				int k;
				switch(k4 % 7) {
				case 0:
					k=84;
					break;
				case 1:
					k=94;
					break;
				case 2:
					k=89;
					break;
				case 3:
					k=98;
					break;
				case 4:
					k=11;
					break;
				case 5:
					k=76;
					break;
				default:
					k=62;
					break;
				}
				ac2[k4]=(char)(ac2[k4] ^ (j4 ^ k));
				k4++;
			} while(k4 < ac2.length);
			str4[j++] = (new String(ac2)).intern();
			l += c1;
			if(l < j7) {
				c1=s.charAt(l);
				continue;
			}
			if(second)
				break;
			s = "";
			j7 = s.length();
			c1 = (char)24;
			l = -1;
			// The second packed string uses its own key 127, after 96 for the first.
			j4 = 127;
			second = true;
		}
		tagNames = str4;
		CLOSE_TAG = tagNames[0];
	}
	
	public static Item parse(Node node, int index) throws XmlException {
		int item = Counter.value();
		Item item1 = new Item();
		item1.setNode(node);
		item1.setIndex(index);
		ArrayList list = null;
		NodeList nodelist = node.getChildNodes();
		// With a nonzero counter no children are parsed, and the Item keeps only its node and
		// index.
		if (item == 0) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				String s;
				if (nodelist.item(i).getLocalName() == null)
					continue;
				s = nodelist.item(i).getLocalName();
				// Each continue stops a child from matching more than one name; a later signature,
				// header or footer replaces an earlier one.
				if (s.equals(tagNames[4])) {
					item1.setSignature(Signature.parse(nodelist.item(i),
							index));
					continue;
				}
				if (nodelist.item(i).getLocalName().equals(tagNames[3])) {
					Reference reference = Reference.parse(
							nodelist.item(i), index);
					// The list is created on demand so items stays null when no reference appears,
					// which makes serialize fall back to the header.
					if (list == null)
						list = new ArrayList();
					list.add(reference);
					continue;
				}
				s = nodelist.item(i).getLocalName();
				if (s.equals(tagNames[2])) {
					item1.setHeader(Payload.parse(
							nodelist.item(i), index));
					continue;
				}
				if (nodelist.item(i).getLocalName().equals(tagNames[5])) {
					item1.setFooter(HeaderList.parse(
							nodelist.item(i), index));
				}
			}
			if (list != null)
				item1.setItems(list);
		}
		// Any child node counts here, including text, so only an element with no children at all
		// raises XmlException with the message tagNames[1].
		if (nodelist.getLength() == 0)
			throw new XmlException(tagNames[1]);
		return item1;
	}
}
