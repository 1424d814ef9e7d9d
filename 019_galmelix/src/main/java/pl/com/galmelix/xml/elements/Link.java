/*
 * Models a link element with an optional URI attribute, a context child and a settings record.
 * fromNode reads the URI attribute, then scans the children and hands matching ones to
 * ContextElement.fromNode or XmlRecord.parse. toBytes writes the start tag and, unless
 * XmlRecord.skipFlag is set, the URI, commonAttributes, both children and the end tag. The flag is
 * read again on every call, so it has to be set before parsing or writing begins.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.types.ContextElement;

public class Link extends BaseElement {
	
	public static String tagName;
	private ContextElement context = null;
	private XmlRecord settings = null;
	private URI uri = null;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}
	
	public ContextElement getContext() {
		return context;
	}
	public void setContext(ContextElement context) {
		this.context = context;
	}
	public XmlRecord getSettings() {
		return settings;
	}
	public void setSettings(XmlRecord settings) {
		this.settings = settings;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	public byte[] toBytes(String indent, String lineSeparator) {
		ByteWriter writer = new ByteWriter(indent, lineSeparator);
		writer.startTag(tagName);
		// With skipFlag set only the start tag is produced; otherwise context and settings must
		// both be non-null, since their toBytes is called without a check.
		if(!XmlRecord.skipFlag){
		if(uri != null) writer.addAttribute(strings[0], uri.toASCIIString());
		writer.append(commonAttributes);
		writer.append(context.toBytes(indent + "", lineSeparator));
		writer.append(settings.toBytes(indent + "", lineSeparator));
		writer.endTag(tagName);}
		return writer.toByteArray();
	}
	public static Link fromNode(Node source) throws XmlException{
	boolean c=XmlRecord.skipFlag;
        try{
		Link link = new Link();
		link.assign(source);
		NamedNodeMap attrs = source.getAttributes();
		Node node = attrs.getNamedItem(strings[0]);
		// Only when skipFlag is clear is the URI read and node reset to the element; with the flag
		// set node keeps the attribute found under strings[0], so that attribute's children are
		// scanned instead.
		if(!c){if(node != null)
			link.setUri(new URI(attrs.getNamedItem(strings[0]).getNodeValue()));
		node = source;}
		NodeList list = node.getChildNodes();
		// With skipFlag set only the first child node is examined.
		int i=0;
		do{
			if(i>=list.getLength()) return link;
			String localName = list.item(i).getLocalName();
			if(c){
				if(localName.equals(strings[3])) link.setSettings(XmlRecord.parse(list.item(i)));
			}else if(localName != null){
				// A repeated child overwrites the value set by an earlier one, so the last match
				// wins.
				if(localName.equals(strings[3])) link.setContext(ContextElement.fromNode(list.item(i)));
				else if(localName.equals(XmlRecord.sectionName)) link.setSettings(XmlRecord.parse(list.item(i)));
			}
			i++;
		}while(!c);
		// Any failure, including one from a child parser, becomes an XmlException built from two
		// constants around tagName; the original exception is not attached.
		return link;}catch(Exception exc){throw new XmlException(strings[2] + tagName +strings[1]);}}

// Undoes the XOR masking applied to the string constants.
private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
        // Single-character strings get an extra XOR with 0x49 before the cyclic key is applied.
        chars[0] ^= 0x49;
    }
    return chars;
}
private static String decodeString(char[] chars) {
    int size = chars.length;
    int i = 0;
    int key;
    do {
        // Index 4 uses the default key 'I', and index 5 wraps back to case 0.
        switch (i % 5) {
            case 0:
                key = '\u0015';
                break;
            case 1:
                key = 'q';
                break;
            case 2:
                key = '\u0012';
                break;
            case 3:
                key = '[';
                break;
            default:
                key = 'I';
        }
        chars[i] ^= key;
        i++;
    } while (i < size);
    return new String(chars).intern();
}
}
