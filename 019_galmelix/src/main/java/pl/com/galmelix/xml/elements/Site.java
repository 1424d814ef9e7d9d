/*
 * Represents a site built from header, footer, meta, an optional extra item list and body
 * children. fromNode assigns each recognised child to its field by local name, and toBytes writes
 * the opening tag with commonAttributes followed by each part's bytes in a fixed order. When
 * XmlRecord.skipFlag is set, parsing looks only at the first child and fills only body, while
 * writing stops after meta, omits the end tag and increments the shared BaseElement.counter.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.types.BodyElement;
import pl.com.galmelix.xml.types.FooterElement;
import pl.com.galmelix.xml.types.MetaElement;

public class Site extends BaseElement {
	public static String tagName;
	private TextElement header = null;
	private FooterElement footer = null;
	private MetaElement meta = null;
	private ItemList extra = null;
	private BodyElement body = null;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}
	
	public FooterElement getFooter() {
		return footer;
	}
	public void setFooter(FooterElement footer) {
		this.footer = footer;
	}
	public TextElement getHeader() {
		return header;
	}
	public void setHeader(TextElement header) {
		this.header = header;
	}
	public MetaElement getMeta() {
		return meta;
	}
	public void setMeta(MetaElement meta) {
		this.meta = meta;
	}
	public BodyElement getBody() {
		return body;
	}
	public void setBody(BodyElement body) {
		this.body = body;
	}
	public byte[] toBytes(String indent, String lineSeparator) {
		boolean c=XmlRecord.skipFlag;
		ByteWriter writer = new ByteWriter(indent, lineSeparator);
		writer.openTag(tagName, commonAttributes);
		// Header, footer and meta are written in both modes, so all three must be non-null or
		// toBytes throws NullPointerException.
		writer.append(header.toBytes(indent + "", lineSeparator));
		writer.append(footer.toBytes(indent + "", lineSeparator));
		writer.append(meta.toBytes(indent + "", lineSeparator));
		// Extra is optional here, but body is required because its toBytes is called without a
		// null check.
		if(!c){if (extra!= null) writer.append(extra.toBytes(indent + "", lineSeparator));
		writer.append(body.toBytes(indent + "", lineSeparator));
		writer.endTag(tagName);}
		byte[] bytes = writer.toByteArray();
		// The counter is raised only after the bytes are built, so an exception above leaves it
		// unchanged; being static, it counts skipFlag writes across all Site instances.
		if(c) BaseElement.counter++;
		return bytes;}
	public static Site fromNode(Node source) throws XmlException{
	boolean c=XmlRecord.skipFlag;
	try{
		Site site = new Site();
		site.assign(source);
		NodeList list = source.getChildNodes();
		// With skipFlag set only the first child node is examined.
		int i=0;
		do{
			if(i>=list.getLength()) return site;
			String localName = list.item(i).getLocalName();
			if(c){
				// In this mode a child named strings[3] fills body, whereas in normal mode the
				// same name fills header.
				if(localName.equals(strings[3])) site.setBody(BodyElement.fromNode(list.item(i)));
			}else if(localName != null){
				// A later child with a matching name replaces the earlier value; unmatched names
				// and null local names are skipped.
				if(localName.equals(strings[3])) site.setHeader(TextElement.parse(list.item(i)));
				else if(localName.equals(strings[1])) site.setFooter(FooterElement.fromNode(list.item(i)));
				else if(localName.equals(strings[4])) site.setMeta(MetaElement.fromNode(list.item(i)));
				else if(localName.equals(ItemList.itemTag)) site.setExtra(ItemList.parse(list.item(i)));
				else if(localName.equals(strings[5])) site.setBody(BodyElement.fromNode(list.item(i)));
			}
			i++;
		}while(!c);
		// Any exception from a child parser becomes an XmlException whose message joins
		// strings[2], tagName and strings[0]; the cause is dropped.
		return site;}catch(Exception exc){throw new XmlException(strings[2] + tagName + strings[0]);}}
	public ItemList getExtra() {
		return extra;
	}
	public void setExtra(ItemList extra) {
		this.extra = extra;
	}

// Undoes the XOR masking applied to the string constants.
private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
        // A one-character string gets an extra XOR with 0x7a before decodeString applies the
        // cyclic key.
        chars[0] ^= 0x7a;
    }
    return chars;
}
private static String decodeString(char[] chars) {
    int size = chars.length;
    int i = 0;
    int key;
    do {
        // The key follows i % 5, so index 3 uses '_' and index 8 uses it again.
        switch (i % 5) {
            case 0:
                key = 'x';
                break;
            case 1:
                key = '~';
                break;
            case 2:
                key = '/';
                break;
            case 3:
                key = '_';
                break;
            default:
                key = 'z';
        }
        chars[i] ^= key;
        i++;
    } while (i < size);
    return new String(chars).intern();
}}
